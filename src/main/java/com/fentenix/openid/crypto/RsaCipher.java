/*
 * RSA-encrypts a UTF-8 string with a Base64 X.509 public key using PKCS#1 v1.5 padding, and
 * returns the ciphertext as unwrapped Base64.
 */
package com.fentenix.openid.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaCipher {

	/**
	 * Every failure, such as bad Base64, a bad key spec or an unavailable algorithm, propagates to
	 * the caller.
	 */
	public static String encrypt(String data, String pubKey) throws Exception {
		 byte[] pubKeyBytes = Base64.decode(pubKey, Base64.NO_WRAP);
		 X509EncodedKeySpec x509 = new X509EncodedKeySpec(pubKeyBytes); /** 将密钥材料转换为公钥规范  */
		 KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		 PublicKey publicKey = keyFactory.generatePublic(x509);  /** 生成公钥  */
		 Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); /** 对数据加密  */
		 cipher.init(Cipher.ENCRYPT_MODE, publicKey); 
		 // PKCS#1 padding limits the input to the key length in bytes minus 11, e.g. 117 bytes for
		 // a 1024-bit key; longer data makes doFinal throw.
		 byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
		 return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);  
	}
}
