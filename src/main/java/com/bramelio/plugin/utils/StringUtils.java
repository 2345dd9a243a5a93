/*
 * Equality check for strings that may be null.
 */
package com.bramelio.plugin.utils;

public final class StringUtils {

	/**
	 * True when both are null or both hold the same text.
	 */
	public static boolean isEquals(String a, String b) {
		// For example, isEquals(null, "a") is false and isEquals("a", "a") is true.
		return a == null ? b == null : a.equals(b);
	}
}
