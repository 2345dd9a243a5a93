/*
 * Network and device-identity lookups for the channel code; the two identity methods pass straight
 * through to Global, so their values come from there.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentenix.openid.apppaysystem.Global;

public final class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When no default network is active this is null, which yields false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device's Android id.
	 */
	public static String getDeviceId() {
		return Global.getAndroidId();
	}

	public static String getTerminalId() {
		return Global.getTerminalId();
	}
}
