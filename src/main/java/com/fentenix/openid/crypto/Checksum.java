/*
 * Delegates to EncryptUtil.md5, so the checksum's form follows that method exactly.
 */
package com.fentenix.openid.crypto;

import com.fentenix.openid.apppaysystem.encryption.EncryptUtil;

/**
 * The checksum put before a payload ("checksum#payload"): its MD5 in hex.
 */
public final class Checksum {
	public static String checksum(String data) {
		return EncryptUtil.md5(data);
	}
}
