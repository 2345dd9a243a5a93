/*
 * Static wrappers over android.util.Log at info, debug and error level, all under one shared tag.
 */
package com.fentenix.openid.channel.util;

import android.util.Log;

/**
 * The library's log (tag "OpenId").
 */
public final class Logger {
	private static final String TAG = "OpenId";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
