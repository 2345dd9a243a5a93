package com.ff.gamesdk.util;

/**
 * Null-tolerant string checks, and number parsing that falls back to a default.
 */
public class StringUtils {

	public static boolean isNull(String str) {
		return isNull(str, false);
	}

	/**
	 * trim: 为true时去掉首尾空白后再判断
	 */
	public static boolean isNull(String str, boolean trim) {
		// By default " " does not count as null, but it does with trim set; null always counts.
		return str == null || (trim ? str.trim() : str).length() == 0;
	}

	public static int str2Int(String str, int defaultValue) {
		try {
			// null, "12a" and an out-of-range "3000000000" all return defaultValue.
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long str2Long(String str, long defaultValue) {
		try {
			return Long.parseLong(str);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
