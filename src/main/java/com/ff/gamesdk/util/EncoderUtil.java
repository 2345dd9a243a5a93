/*
 * Form-style URL encoding over UTF-8: a space becomes "+" and "é" becomes "%C3%A9".
 */
package com.ff.gamesdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil {

	/**
	 * UTF-8的URL编码
	 */
	public static String encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this wrap is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
