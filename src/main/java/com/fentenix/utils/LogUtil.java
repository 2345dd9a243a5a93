/*
 * Thin wrappers over android.util.Log at info and debug level, with the tag chosen by the caller.
 */
package com.fentenix.utils;

import android.util.Log;

/**
 * Log lines of the library's utilities, under the caller's tag.
 */
public final class LogUtil {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
