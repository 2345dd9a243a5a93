/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest out as hex.
 */
package com.ff.gamesdk.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff makes the byte unsigned, so -1 gives "ff", and %02x pads 10 to "0a".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
