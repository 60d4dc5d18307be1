package com.bradalin.utils;

import android.content.Context;

/**
 * Stand-in for the cloud SDK's preference helper: strings in the SharedPreferences file "ac_preferences".
 */
public class PreferencesUtils {
	private static final String NAME = "ac_preferences";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}
}
