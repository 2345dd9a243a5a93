/*
 * Called once per login attempt with a result code and a JSON text result.
 */
package com.fentenix.openid.channel;

/**
 * The game's callback for a login: code 0 ({@link IpayOpenidApi#LOGIN_SUCCESS}) with
 * {"userID","loginName","loginToken"}, code 1 ({@link IpayOpenidApi#LOGIN_FAIL}) otherwise.
 */
public interface LoginResultCallback {
	void onLoginResult(int code, String result);
}
