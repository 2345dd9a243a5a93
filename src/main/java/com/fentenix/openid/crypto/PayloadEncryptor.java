/*
 * A single-method contract that turns a plain payload string into encrypted parts.
 */
package com.fentenix.openid.crypto;

import java.util.Map;

/**
 * Encrypts a request payload; the map holds "AES_DATA" and "RSA_DATA".
 */
public interface PayloadEncryptor {
	Map encryptPayload(String plain);
}
