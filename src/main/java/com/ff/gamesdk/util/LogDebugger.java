/*
 * Wraps android.util.Log and System.out, producing output only while Config.showDebugLog is true
 * and dropping null messages.
 */
package com.ff.gamesdk.util;

import android.util.Log;

import com.ff.gamesdk.config.Config;

public class LogDebugger {

	public static void debug(String tag, String message) {
		if (Config.showDebugLog) {
			if (message != null)
				Log.d(tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (Config.showDebugLog) {
			if (message != null)
				Log.e(tag, message);
		}
	}

	public static void info(String tag, String message) {
		if (Config.showDebugLog) {
			if (message != null)
				Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		if (Config.showDebugLog) {
			if (message != null)
				Log.w(tag, message);
		}
	}

	public static void print(String message) {
		if (Config.showDebugLog) {
			if (message != null)
				System.out.print(message);
		}
	}

	public static void println(String message) {
		if (Config.showDebugLog) {
			if (message != null)
				System.out.println(message);
		}
	}

	/**
	 * Produces the same output as println.
	 */
	public static void exception(String message) {
		if (Config.showDebugLog) {
			if (message != null)
				System.out.println(message);
		}
	}

	/**
	 * The stack trace is printed only when message is non-null, and ex must be non-null in that
	 * case.
	 */
	public static void exception(String message, Exception ex) {
		if (Config.showDebugLog) {
			if (message != null) {
				System.out.println(message);
				ex.printStackTrace();
			}
		}
	}
}
