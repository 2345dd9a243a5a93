/*
 * Static helpers over one private SharedPreferences file; the overload is picked by the type of
 * the default or the value, so getSP(context, "k", 0) reads an int.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences读写，保存在"ffsdk"中
 */
public class SPUtil {

	private static final String SP_NAME = "ffsdk";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getSP(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Reading a key with a type other than the one it was stored with throws ClassCastException,
	 * for example a boolean read of a string key.
	 */
	public static boolean getSP(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static int getSP(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void setSP(Context context, String key, String value) {
		// commit writes to disk before returning, on the calling thread, and its success result is
		// dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setSP(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setSP(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
