/*
 * Reads the Wi-Fi MAC address through the system WifiManager.
 */
package com.fentenix.openid.apppaysystem;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi, through {@link Global}'s context.
 */
public final class WifiDash {
	/**
	 * The Wi-Fi MAC address, or "" when there is none.
	 */
	public static String getMacAddress() {
		WifiManager wm = (WifiManager) Global.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		// A missing manager, missing connection info or missing address all give Global.EMPTY.
		return info == null || info.getMacAddress() == null ? Global.EMPTY : info.getMacAddress();
	}
}
