/*
 * Constant key and value pairs for download requests. Each constant fixes both strings at
 * construction and exposes them as public final fields.
 */
package com.bradevik.syj.download.http;

/**
 * 下载请求的设置：key为请求头名，value为其值。
 * POST和CONNECT_TIMEOUT的value是请求方法和连接超时(毫秒)；REFERER和LOCATION的value是请求头名本身。
 */
public enum HeaderName {
	POST("Method", "POST"),
	/**
	 * The timeout is held as a string, so a user must parse it to get the millisecond count.
	 */
	CONNECT_TIMEOUT("Connect-Timeout", "10000"),
	ACCEPT("Accept", "*/*"),
	ACCEPT_RANGE("Accept-Ranges", "bytes"),
	ACCEPT_LANGUAGE("Accept-Language", "zh-CN"),
	CHARSET("Charset", "UTF-8"),
	REFERER("Referer", "Referer"),
	LOCATION("Location", "Location");

	public final String key;
	public final String value;

	HeaderName(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
