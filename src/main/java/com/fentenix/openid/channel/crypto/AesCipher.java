/*
 * Static helper: generateKey makes and stores the session key, while encrypt and decrypt take raw
 * key bytes from the caller.
 */
package com.fentenix.openid.channel.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under a 16-character key. The key of the last request is kept, so its
 * reply can be decrypted with it.
 */
public final class AesCipher {
	private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Volatile, so every thread sees the most recent key; each call to generateKey replaces it.
	 */
	private static volatile String key;

	/**
	 * A new random key of 16 letters and digits, kept as the current key.
	 */
	public static String generateKey() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// 16 picks from 62 characters, so the key is 16 bytes as ASCII, which is an AES-128
			// key.
			sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		key = sb.toString();
		return key;
	}

	/**
	 * The key that generateKey made last.
	 */
	public static String getKey() {
		return key;
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		// Decrypting with the wrong key usually ends in BadPaddingException, which is a
		// GeneralSecurityException.
		return cipher.doFinal(data);
	}
}
