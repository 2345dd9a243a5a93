/*
 * Reads connectivity and SIM details through Global.getSystemService. Every call asks the system
 * again, and nothing is cached.
 */
package com.fentenix.openid.apppaysystem;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network and SIM, through {@link Global}'s context.
 */
public final class NetworkDash {

	/** The SIM's operator. */
	public static final class IMSIProvider {
		private final String name;

		IMSIProvider(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) Global.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or there is no active network; callers treat both cases
		// as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo info = activeNetwork();
		// Checks only the type, so a Wi-Fi network that isn't connected still counts.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static NetworkState getCurrState() {
		NetworkInfo info = activeNetwork();
		// The connection check comes before the type checks, so a dropped Wi-Fi reports NONE here
		// even where isWifi would say true.
		if (info == null || !info.isConnected()) {
			return new NetworkState(NetworkState.Type.NONE);
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return new NetworkState(NetworkState.Type.WIFI);
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return new NetworkState(NetworkState.Type.MOBILE);
		}
		return new NetworkState(NetworkState.Type.OTHER);
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) Global.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static IMSIProvider getIMSIProvider() {
		TelephonyManager tm = telephony();
		// Global.EMPTY stands in for the operator name when there is no telephony service.
		return new IMSIProvider(tm == null ? Global.EMPTY : tm.getSimOperatorName());
	}

	/**
	 * The first five digits of the IMSI (country and network code), or null.
	 */
	public static String getIMSI() {
		String imsi = getCompleteIMSI();
		// For example, 123456789012345 gives 12345; null, and values shorter than five characters,
		// pass through unchanged.
		return imsi == null || imsi.length() < 5 ? imsi : imsi.substring(0, 5);
	}

	/**
	 * The whole IMSI, or null when it can't be read.
	 */
	public static String getCompleteIMSI() {
		try {
			return telephony().getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}
}
