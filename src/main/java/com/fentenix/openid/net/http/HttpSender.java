/*
 * Each instance is an immutable request built by buildRequest and run by a call to send. send
 * opens the connection, writes the optional body and reports only whether the status was 200.
 */
package com.fentenix.openid.net.http;

import android.net.Proxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to a URL, directly or through the device's proxy ({@link ProxyAddress}). Through
 * the proxy the request goes to the proxy's address with the URL's path, and the header
 * x-online-host names the host and port it is meant for.
 */
public final class HttpSender {

	/** How a sender reaches the network: not tried yet, directly or through the proxy. */
	public enum ConnectMode {
		NeverTry, Direct, ViaProxy
	}

	/** The device's proxy, as android.net.Proxy gives it. */
	public static final class ProxyAddress {
		public static final ProxyAddress DEFAULT = new ProxyAddress();

		/**
		 * "host:port" of the device's proxy.
		 */
		public String getAddress() {
			// Read on every call, so a change to the device's proxy is picked up at the next send.
			return Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
		}
	}

	private final String url;
	private final String method;
	private final byte[] data;
	private final ProxyAddress proxy;

	private HttpSender(String url, String method, byte[] data, ProxyAddress proxy) {
		this.url = url;
		this.method = method;
		this.data = data;
		this.proxy = proxy;
	}

	/**
	 * @param proxy null to connect directly
	 */
	public static HttpSender buildRequest(String url, String method, byte[] data, ProxyAddress proxy) {
		return new HttpSender(url, method, data, proxy);
	}

	/**
	 * @return true when the server answers 200
	 */
	public static boolean send(HttpSender sender) {
		HttpURLConnection conn = null;
		try {
			URL target = new URL(sender.url);
			String host = null;
			if (sender.proxy != null) {
				// A URL with no explicit port reports -1, so the scheme's default port is used: a
				// plain http URL gives "host:80".
				host = target.getHost() + ":" + (target.getPort() < 0 ? target.getDefaultPort() : target.getPort());
				// getFile keeps the path and the query; the proxied request always uses http,
				// whatever the original scheme.
				target = new URL("http://" + sender.proxy.getAddress() + target.getFile());
			}
			conn = (HttpURLConnection) target.openConnection();
			// The connect wait and the read wait are each capped at 30 seconds.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod(sender.method);
			if (host != null) {
				conn.setRequestProperty("x-online-host", host);
			}
			// Without data, no body is written and no Content-Type is set.
			if (sender.data != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream out = conn.getOutputStream();
				out.write(sender.data);
				out.close();
			}
			// Only 200 counts as success; a 201 or a 204 also gives false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			// Any IOException, including a malformed URL or a timeout, gives false rather than an
			// exception.
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
