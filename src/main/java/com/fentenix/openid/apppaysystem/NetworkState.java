/*
 * Immutable value that names the current network's kind; Type.getName gives its lower-case label,
 * so WIFI gives "wifi".
 */
package com.fentenix.openid.apppaysystem;

/**
 * The device's current network.
 */
public final class NetworkState {
	/** The kind of network, by the name the statistics send. */
	public enum Type {
		NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

		private final String name;

		Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final Type type;

	public NetworkState(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
