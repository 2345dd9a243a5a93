/*
 * Builds each endpoint URL on demand from Config.WEB_DOMAIN, so a domain changed at run time
 * applies to every URL built afterwards; nothing is cached. Each getter appends a fixed lowercase
 * segment after "/sdk/".
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.config.Config;

/**
 * 接口地址：Config.WEB_DOMAIN + "/sdk/" + 名称，调用时拼接
 */
public class RequestConstant {

	public static String getActivatedUrl() {
		// Getter names and path segments differ in places: getActivatedUrl gives "activate",
		// getDelAccountUrl gives "delaccout" and getZYpayJSUrl gives "zypayjs". Match the path,
		// not the name, when adding or checking a route.
		return Config.WEB_DOMAIN + "/sdk/activate";
	}

	public static String getAreaBindUrl() {
		return Config.WEB_DOMAIN + "/sdk/areabind";
	}

	public static String getAutoLoginUrl() {
		return Config.WEB_DOMAIN + "/sdk/autologin";
	}

	public static String getBindUrl() {
		return Config.WEB_DOMAIN + "/sdk/bind";
	}

	public static String getCoinUrl() {
		return Config.WEB_DOMAIN + "/sdk/coin";
	}

	public static String getCustomPayUrl() {
		return Config.WEB_DOMAIN + "/sdk/custompay";
	}

	public static String getDelAccountUrl() {
		return Config.WEB_DOMAIN + "/sdk/delaccout";
	}

	public static String getErrorUrl() {
		return Config.WEB_DOMAIN + "/sdk/error";
	}

	public static String getFregisterUrl() {
		return Config.WEB_DOMAIN + "/sdk/fregister";
	}

	public static String getHandShakeUrl() {
		return Config.WEB_DOMAIN + "/sdk/handshake";
	}

	public static String getLoginCodeUrl() {
		return Config.WEB_DOMAIN + "/sdk/logincode";
	}

	public static String getLoginUrl() {
		return Config.WEB_DOMAIN + "/sdk/login";
	}

	public static String getLoginhistoryUrl() {
		return Config.WEB_DOMAIN + "/sdk/loginhistory";
	}

	public static String getLogoutUrl() {
		return Config.WEB_DOMAIN + "/sdk/logout";
	}

	public static String getPublickeyUrl() {
		return Config.WEB_DOMAIN + "/sdk/publickey";
	}

	public static String getSdkConfigsUrl() {
		return Config.WEB_DOMAIN + "/sdk/sdkconfig";
	}

	public static String getSendSmsUrl() {
		return Config.WEB_DOMAIN + "/sdk/sendsms";
	}

	public static String getTryPlayUrl() {
		return Config.WEB_DOMAIN + "/sdk/tryplay";
	}

	public static String getUpgradeUrl() {
		return Config.WEB_DOMAIN + "/sdk/upgrade";
	}

	public static String getUploadPicUrl() {
		return Config.WEB_DOMAIN + "/sdk/uploadpic";
	}

	public static String getZYpayJSUrl() {
		return Config.WEB_DOMAIN + "/sdk/zypayjs";
	}

	public static String getZYpayUrl() {
		return Config.WEB_DOMAIN + "/sdk/zypay";
	}
}
