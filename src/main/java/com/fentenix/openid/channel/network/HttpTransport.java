/*
 * Posts a JSON string over HTTP to a fixed backend, either directly or through a proxy, and
 * returns the response body. sendRequest picks the target URL and the host header and checks the
 * URL's form. postJson then builds a fresh client and POST for that call and returns the body only
 * on status 200. Every failure while sending ends as a null result from sendRequest, except a
 * malformed URL, which is thrown as IllegalArgumentException.
 */
package com.fentenix.openid.channel.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.fentenix.openid.net.http.HttpSender;

public class HttpTransport
{
	private final static String TAG = HttpTransport.class.getSimpleName();

	/**
	 * client, post and response are replaced on every postJson call; NetworkRequester creates a
	 * new HttpTransport for each request.
	 */
	private HttpClient client = null;
	
	private HttpPost post = null;

	/**
	 * 响应对象
	 */
	private HttpResponse response = null;

	/**
	 * 发送http请求
	 * 
	 * @param service
	 *            服务类型(oneclickpay 或 abs)
	 * @param jsonReq
	 *            请求的json字符串
	 * @param proxyAddr
	 *            代理服务器地址,null则不使用代理
	 * @return 响应内容,失败时为null
	 * @throws IOException
	 * 
	 */
	public final String sendRequest(String service, String jsonReq,
			HttpSender.ProxyAddress proxyAddr) throws IOException
	{
		String destUrl = null;
		String path = null;
		// Both branches give the same base URL and the path abs, so the service value does not
		// change the destination.
		if (service.equalsIgnoreCase("oneclickpay")) {
			destUrl = "http://payment.example:9999/";
			path = "abs";
		} else {
			destUrl = "http://payment.example:9999/";
			path = "abs";
		}
		String host = null;
		URI uri = null;
		try {
			uri = new URI(destUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		if (proxyAddr == null) {
			destUrl = destUrl + path;
		} else {
			// Through a proxy the request goes to the proxy address followed by the base URL's
			// path and abs; with a base path of / that is the proxy address then /abs, while host
			// keeps the real host and port for the x-online-host header.
			host = uri.getHost() + ":" + uri.getPort();
			destUrl = "http://" + proxyAddr.getAddress() + uri.getPath() + path;
		}

		if (destUrl.indexOf("://") == -1) {
			throw new IllegalArgumentException(
					destUrl
							+ " is not an right http url,no '://'");
		}
		if (!destUrl.startsWith("http")) {
			throw new IllegalArgumentException(destUrl
					+ " is not an right http url,no \"http\"");
		}
		try {
			// An empty body is treated like no response and also gives null.
			String response = postJson(destUrl, jsonReq, host);
			if (!TextUtils.isEmpty(response)) {
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	private String postJson(String destUrl, String json, String host) {
		String ret = null;
		post = new HttpPost(destUrl);

		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", HTTP.UTF_8);
		// set the connection timeout value to 30 seconds (30000 milliseconds)
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		client = new DefaultHttpClient(httpParams);

		try {
			if (null != host && host.length() > 0) {
				// Only set on the proxy route, where host names the real target for the proxy.
				post.addHeader("x-online-host", host);
			}
			post.addHeader("Content-Type", "application/json");
			post.addHeader("charset", HTTP.UTF_8);
			StringEntity entity = new StringEntity(json, HTTP.UTF_8);
			post.setEntity(entity);
			response = client.execute(post);
			// Any status other than 200 leaves ret null and the body is not read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				ret = EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {
			// Wrapped so that the catch in sendRequest turns any network or I/O failure into a
			// null result.
			throw new RuntimeException(e);
		}

		return ret;

	}

	

}
