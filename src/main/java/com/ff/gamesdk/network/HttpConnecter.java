/*
 * Static HTTP helpers that return a response body as a string. get uses the Apache
 * DefaultHttpClient, while the two post methods use HttpURLConnection, one for a plain body and
 * one for a multipart upload of text fields and files. Each method returns null for a status below
 * 200 or at 400 and above, and reads the body line by line, joining lines without their breaks.
 * Requests carry X- headers from Config, ManifestUtil, PhoneUtils, FFSDK and SDKConfig; the get
 * path sends only version and channel. get and the multipart post pass errors on unchecked through
 * rethrow, and the plain post declares IOException.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.PhoneUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnecter {

	/**
	 * TIME_OUT is the read timeout of the string post and TIME_OUT_UPIMG that of the multipart
	 * post; get sets neither.
	 */
	protected static final int TIME_OUT = 10 * 1000; // 10s
	protected static final int TIME_OUT_UPIMG = 30 * 1000;// 30s

	public static String get(String url) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			setHeader(get);
			HttpResponse response = client.execute(get);
			int rspCode = response.getStatusLine().getStatusCode();
			// The accepted range is 200 to 399: 200 and 304 continue, while 199 and 404 return
			// null without reading the body.
			if (rspCode < HttpURLConnection.HTTP_OK || rspCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				return null;
			} else {
				LogDebugger.println("HTTP GET:"+url);
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				String line;
				// readLine drops line breaks, so a multi-line body comes back as one joined line.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				LogDebugger.println("HTTP GET:"+url);
				LogDebugger.println("Response:" + builder.toString());
				return builder.toString();
			}
		} catch (Throwable e) {
			// Any failure, including a checked IOException from execute, leaves through rethrow
			// without being wrapped.
			throw rethrow(e);
		}
	}

	public static String post(String url, String param) throws IOException {
		LogDebugger.println("HTTP POST:" + url);
		URL requestUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
		conn.setReadTimeout(TIME_OUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charsert", "UTF-8");
		setHeader(conn);
		BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
		// A null param throws NullPointerException here, which FFPostRequest.run catches and
		// routes to doFail.
		out.write(param.getBytes());
		out.flush();
		out.close();

		// getResponseCode completes the exchange and blocks until the status line arrives or the
		// read timeout expires.
		int rspCode = conn.getResponseCode();
		LogDebugger.println("HTTP responseCode:" + rspCode);
		if (rspCode < HttpURLConnection.HTTP_OK || rspCode >= HttpURLConnection.HTTP_BAD_REQUEST) {

			return null;
		} else {
			InputStream is = conn.getInputStream();

			StringBuffer sb = new StringBuffer();
			String readLine;
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader responseReader = new BufferedReader(
					inputStreamReader);

			while ((readLine = responseReader.readLine()) != null) {
				sb.append(readLine);
			}
			responseReader.close();
			LogDebugger.println("Response string:" + sb.toString());
			return sb.toString();
		}
	}

	/**
	 * HTTP-POST上传文件.
	 */
	public static String post(String url, List params, List files) {
		// params must hold NameValuePair items and files must hold File items, since each element
		// is cast; FFPostRequest passes null params, which skips the text parts.
		try {
			LogDebugger.println("HTTP POST:" + url);
			// A fresh random UUID for each request makes a clash between the boundary and the body
			// content unlikely.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FORM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			URL requestUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setReadTimeout(TIME_OUT_UPIMG); // 读取超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";"
					+ "boundary=" + BOUNDARY);
			setHeader(conn);

			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Iterator iterator = params.iterator(); iterator.hasNext();) {
					NameValuePair param = (NameValuePair) iterator.next();
					// Each text part is --BOUNDARY, CRLF, three header lines, a blank line, the
					// value and a closing CRLF.
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\""
							+ param.getName() + "\"" + LINEND);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINEND);
					sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					sb.append(LINEND);
					sb.append(param.getValue());
					sb.append(LINEND);
				}
			}

			// All text parts are written before any file part.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());

			// 发送文件
			if (files != null) {
				// Files get field names by position: the first is file0, the second file1, and so
				// on.
				int i = 0;
				for (Iterator iterator = files.iterator(); iterator.hasNext();) {
					File file = (File) iterator.next();
					StringBuilder fileHeader = new StringBuilder();
					fileHeader.append(PREFIX);
					fileHeader.append(BOUNDARY);
					fileHeader.append(LINEND);
					fileHeader.append("Content-Disposition: form-data; name=\"file" + i++
							+ "\"; filename=\"" + file.getName() + "\"" + LINEND);
					fileHeader.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + LINEND);
					fileHeader.append(LINEND);
					outStream.write(fileHeader.toString().getBytes());

					// try-with-resources closes each file even if a write fails; content is copied
					// in 1024-byte chunks.
					try (InputStream is = new FileInputStream(file)) {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					}
					// The CRLF ends the file content so that the next boundary starts on its own
					// line.
					outStream.write(LINEND.getBytes());
				}
			}

			/**
			 * 写入结束分隔符
			 */
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			// The closing delimiter is the boundary with -- on both sides; for example, boundary b
			// gives --b-- followed by CRLF.
			outStream.write(end_data);
			outStream.flush();
			outStream.close();
			// 得到响应码
			int rspCode = conn.getResponseCode();
			if (rspCode < HttpURLConnection.HTTP_OK || rspCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				return null;
			} else {
				InputStream is = conn.getInputStream();

				StringBuffer response = new StringBuffer();
				String readLine;
				InputStreamReader inputStreamReader = new InputStreamReader(is);
				BufferedReader responseReader = new BufferedReader(
						inputStreamReader);

				while ((readLine = responseReader.readLine()) != null) {
					response.append(readLine);
				}
				responseReader.close();

				LogDebugger.println("Response string:" + response.toString());
				return response.toString();
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 把gzip的流转换为string.
	 */
	public static String gzipToString(InputStream is, String charset)
			throws IOException {
		// A null stream gives an empty string rather than an exception.
		if (is == null) {
			return "";
		}
		// The whole decompressed body is collected before decoding with charset, so a multi-byte
		// character split across two 1024-byte reads still decodes correctly.
		GZIPInputStream gzipInputStream = new GZIPInputStream(is);
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		try {
			byte[] tmp = new byte[1024];
			int num;
			while ((num = gzipInputStream.read(tmp)) != -1) {
				outstr.write(tmp, 0, num);
			}
			byte[] result = outstr.toByteArray();
			String rsp = new String(result, charset);
			LogDebugger.println("Response:" + rsp);
			return rsp;
		} finally {
			if (outstr != null) {
				outstr.close();
			}
			// Closing the GZIPInputStream also closes the stream passed in, so the caller cannot
			// read is afterwards.
			if (gzipInputStream != null) {
				gzipInputStream.close();
			}
		}

	}

	/**
	 * Only version and channel are sent on the HttpClient path used by get.
	 */
	private static void setHeader(HttpRequestBase request) {
		request.setHeader("X-VERSION", ManifestUtil.getVersionName());
		request.setHeader("X-CHANNEL", ManifestUtil.getMarketCode());
	}

	/**
	 * Both post methods call this before getOutputStream, because HttpURLConnection rejects
	 * request properties once it has connected.
	 */
	private static void setHeader(HttpURLConnection conn) {
		// 设置device
		if (Config.DEVICE_ID != null) {
			conn.setRequestProperty("X-DEVICE", Config.DEVICE_ID);
		} else {
			conn.setRequestProperty("X-DEVICE", "");
		}
		// 设置appid
		conn.setRequestProperty("X-APPID", Config.getAPPID());
		// 设置os
		conn.setRequestProperty("X-OS", "0");
		// 设置token
		conn.setRequestProperty("X-TOKEN", Config.TOKEN);
		// 设置版本号
		conn.setRequestProperty("X-VERSION", ManifestUtil.getVersionName());

		conn.setRequestProperty("X-CHANNEL", ManifestUtil.getMarketCode());

		conn.setRequestProperty("X-MODEL", PhoneUtils.getPhoneModel());

		conn.setRequestProperty("X-SYSTEM", PhoneUtils.getPhoneVersion());

		// Width and height joined by *; for example, 1080 and 1920 give 1080*1920.
		conn.setRequestProperty("X-SCREEN", FFSDK.screenW + "*" + FFSDK.screenH);

		conn.setRequestProperty("X-SDK", SDKConfig.SDK_ID + "");

		conn.setRequestProperty("X-SDK-VER", SDKConfig.SDK_VERSION);

		LogDebugger.info("setHeader", "X-DEVICE=" + Config.DEVICE_ID);
		LogDebugger.info("setHeader", "X-APPID=" + Config.getAPPID());
		LogDebugger.info("setHeader", "X-OS=0");
		// The log line shows *** in place of Config.TOKEN.
		LogDebugger.info("setHeader", "X-TOKEN=***");
		LogDebugger.info("setHeader", "X-VERSION=" + ManifestUtil.getVersionName());
		LogDebugger.info("setHeader", "X-CHANNEL=" + ManifestUtil.getMarketCode());
		LogDebugger.info("setHeader", "X-MODEL=" + PhoneUtils.getPhoneModel());
		LogDebugger.info("setHeader", "X-SYSTEM=" + PhoneUtils.getPhoneVersion());
		LogDebugger.info("setHeader", "X-SCREEN=" + FFSDK.screenW + "*" + FFSDK.screenH);
		LogDebugger.info("setHeader", "X-SDK=" + SDKConfig.SDK_ID);
		LogDebugger.info("setHeader", "X-SDK-VER=" + SDKConfig.SDK_VERSION);
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// original throwable, checked or not, is thrown unchanged. The RuntimeException return
		// type only lets callers write throw rethrow(e), so the compiler sees that branch end.
		throw (T) thrown;
	}

}
