/*
 * Static network settings shared across the library: a list of registered ConfigListeners, and a
 * proxy check that reads android.net.Proxy on every call.
 */
package com.fentenix.openid.common;

import android.net.Proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's network settings: whether it has a proxy (android.net.Proxy), which the library's
 * senders try when a direct connection fails.
 */
public final class NetworkConfig {
	private static final List<ConfigListener> listeners = new ArrayList<ConfigListener>();

	public static void addListener(ConfigListener listener) {
		// There is no duplicate check, so a listener added twice is held twice.
		listeners.add(listener);
	}

	public static boolean hasProxy() {
		return Proxy.getDefaultHost() != null;
	}
}
