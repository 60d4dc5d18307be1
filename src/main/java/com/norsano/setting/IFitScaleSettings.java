package com.norsano.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置. The groups Login, Account, Language, Unit and Data all read and write one settings
 * store, so a key written through one group is read through any other.
 */
public class IFitScaleSettings {
	private static final IFitScaleSettings mSelf = new IFitScaleSettings();
	private Context mContext;

	public static IFitScaleSettings self() {
		return mSelf;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public static class Group {
		private static SharedPreferences prefs() {
			return mSelf.mContext.getSharedPreferences("ifitscale_settings", Context.MODE_PRIVATE);
		}

		/** Empty string when unset. */
		public static String getString(String key) {
			return prefs().getString(key, "");
		}

		public static void setString(String key, String value) {
			prefs().edit().putString(key, value).apply();
		}

		public static int getInt(String key, int defaultValue) {
			return prefs().getInt(key, defaultValue);
		}

		public static void setInt(String key, int value) {
			prefs().edit().putInt(key, value).apply();
		}
	}

	public static class Login extends Group {
	}

	public static class Account extends Group {
	}

	public static class Language extends Group {
	}

	public static class Unit extends Group {
	}

	public static class Data extends Group {
	}
}
