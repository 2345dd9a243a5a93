/*
 * Makes random 24-character keys, drawing from 62 letters and digits with SecureRandom.
 */
package com.ff.gamesdk.util;

import java.security.SecureRandom;

public class RandomUtil {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 3DES会话密钥：24位随机字母数字
	 */
	public static String getRandomKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 24; i++) {
			// nextInt(62) picks each character evenly, about 5.95 bits apiece, or roughly 143 bits
			// for the whole key.
			builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return builder.toString();
	}
}
