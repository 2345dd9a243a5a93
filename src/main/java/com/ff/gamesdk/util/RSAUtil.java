/*
 * Wraps RsaCipher.encrypt so that any exception is logged and turned into a null result, which the
 * caller must check.
 */
package com.ff.gamesdk.util;

import com.fentenix.openid.crypto.RsaCipher;

public class RSAUtil {

	/**
	 * 用公钥加密，方式同RsaCipher.encrypt；失败时返回null
	 */
	public static String rsaEncrypt(String data, String pubKey) {
		try {
			return RsaCipher.encrypt(data, pubKey);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}
	}
}
