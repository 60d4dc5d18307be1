package com.bradalin.utils;

import android.util.Log;

/**
 * Stand-in for the cloud SDK's logger: android.util.Log when debug output is on.
 */
public class LogUtil {
	private static boolean sDebug = true;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}
}
