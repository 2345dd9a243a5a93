/*
 * Network helpers: one opens an HttpURLConnection preset with the method, connect timeout and
 * request headers taken from HeaderName, the other classifies the active connection into a small
 * integer code. The classification checks ConnectivityManager first, then the default proxy host,
 * then the TelephonyManager radio type.
 */
package com.bradevik.syj.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bradevik.syj.download.http.HeaderName;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
	
	public static HttpURLConnection openConnection(String url)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		// The timeout value from HeaderName must parse as an int, or parseInt throws
		// NumberFormatException.
		connection.setRequestMethod(HeaderName.POST.value);
		connection.setConnectTimeout(Integer.parseInt(HeaderName.CONNECT_TIMEOUT
				.value));
		connection.setRequestProperty(HeaderName.ACCEPT.key,
				HeaderName.ACCEPT.value);
		connection.setRequestProperty(HeaderName.ACCEPT_RANGE.key,
				HeaderName.ACCEPT_RANGE.value);
		connection.setRequestProperty(HeaderName.ACCEPT_LANGUAGE.key,
				HeaderName.ACCEPT_LANGUAGE.value);
		connection.setRequestProperty(HeaderName.CHARSET.key,
				HeaderName.CHARSET.value);
		return connection;
	}
	
	/**
	 * @return 0 无网络, 1 有代理的移动网络, 2 2G, 3 3G及以上, 4 WIFI
	 */
	public static int getNetworkType(Context context) {
		int networkType = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network, or one that is not connected, leaves the code at 0.
		if (networkInfo != null && networkInfo.isConnected()) {
			String typeName = networkInfo.getTypeName();
			// The type name is compared case-insensitively; a connected type that is neither WIFI
			// nor MOBILE also returns 0.
			if (typeName.equalsIgnoreCase("WIFI")) {
				networkType = 4;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				// Any non-empty default proxy host yields 1 without looking at the radio type.
				if (TextUtils.isEmpty(proxyHost)) {
					boolean is3G = false;
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Radio types listed as older, or not listed at all, leave is3G false and give
					// 2; for example LTE or HSPA give 3, while EDGE or GPRS give 2.
					switch (telephonyManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						is3G = false;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						is3G = false;
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						is3G = false;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						is3G = false;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						is3G = false;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						is3G = true;
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						is3G = false;
						break;
					}
					networkType = is3G ? 3 : 2;
				} else {
					networkType = 1;
				}
			}
		}
		return networkType;
	}
}
