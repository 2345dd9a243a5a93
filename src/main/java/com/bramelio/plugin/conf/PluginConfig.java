/*
 * Static constants read across the plug-in. BramelioTask joins GATEWAY_URL with a request path and
 * applies TIMEOUT_MS, and MessageCache compares installed version codes with the minimums.
 */
package com.bramelio.plugin.conf;

import android.graphics.Color;

/**
 * The plug-in's settings: its payment gateway, the network time-out, the lowest payment-app versions
 * it pays with, and the colours of its screens.
 */
public final class PluginConfig {

	/**
	 * The payment gateway that takes the order init and the trade query.
	 */
	public static final String GATEWAY_URL = "http://gateway.bramelio.example";

	/**
	 * Connect and read time-out of a gateway request, in milliseconds.
	 */
	public static final int TIMEOUT_MS = 30000;

	/**
	 * Lowest version codes of the payment apps that take a pay.
	 */
	public static final int QQ_PAY_MIN_VERSION = 1;
	/**
	 * Both WeChat minimums are compared with the version code of the same installed package in
	 * MessageCache.
	 */
	public static final int WECHAT_PAY_MIN_VERSION = 1;
	public static final int WECHAT_PLUGIN_PAY_MIN_VERSION = 1;

	/**
	 * Colours are packed ARGB ints; parseColor reads the #AARRGGBB form used here.
	 */
	public static final class color {
		public static final int black = Color.parseColor("#FF333333");
		public static final int thin_black = Color.parseColor("#FF4A4A4A");
		public static final int white = Color.WHITE;
	}
}
