/*
 * Encrypts a string payload in two layers. A checksum and '#' are prepended, the result is
 * AES-encrypted under a freshly generated key and Base64-encoded, and that AES key is
 * RSA-encrypted with the public key from CryptoConfig. The two parts are returned in a map under
 * AES_DATA and RSA_DATA.
 */
package com.fentenix.openid.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.fentenix.openid.channel.crypto.AesCipher;

public final class AesRsaPayloadEncryptor implements PayloadEncryptor {

	@Override
	public final Map encryptPayload(String plain) {
		Map retParams = null;
		try {
			String checksum = Checksum.checksum(plain);
			plain = checksum + '#' + plain;
			String aesKey = AesCipher.generateKey();
			byte[] encAESBytes = AesCipher.encrypt(plain.getBytes(), aesKey.getBytes());
			String encAESData = Base64.encodeToString(encAESBytes, Base64.NO_WRAP);
			String encRSAData = RsaCipher.encrypt(aesKey, CryptoConfig.getInstance().getAbsPublicKey());
			
			retParams = new HashMap();
			retParams.put("AES_DATA", encAESData);
			retParams.put("RSA_DATA", encRSAData);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is printed and null is returned, so callers must check for null.
		return retParams;
	}
}
