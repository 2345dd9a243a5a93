/*
 * Uploads the statistics log on a new thread per start call and reports the outcome to
 * FileTracer's handler. run reads the file line by line, wraps up to 200 JSON event lines together
 * with header, device, app and user info into one JSON object and POSTs it, stopping at the first
 * failed batch. Each request goes to the primary URL, then to the backup URL when one is set, and
 * each instance remembers whether a direct or proxy connection worked.
 */
package com.fentenix.openid.statistics.trace;

import android.os.Handler;
import android.util.Log;

import com.fentenix.openid.apppaysystem.DataUtils;
import com.fentenix.openid.common.NetworkConfig;
import com.fentenix.openid.net.http.HttpSender;
import com.fentenix.openid.net.http.HttpSender.ConnectMode;
import com.fentenix.openid.payload.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于上传文件。
 */
public final class TraceUploader implements Runnable {

	/**
	 * Public and mutable; FileTracer reads it each time it starts an upload.
	 */
	public static String uploadUrl = "http://data.examplepay.example:8083/";

	/**
	 * Send the statistics file to server.
	 * 
	 * @param handler
	 *            result handler
	 */
	public static void start(String url, Handler handler) {
		// Each call builds a new instance, so the thread is always created and started here;
		// FileTracer's uploading flag keeps it from starting a second upload while one runs.
		TraceUploader instance = new TraceUploader(url, handler);
		if (instance.thread == null)
			instance.thread = new Thread(instance, "examplepay.statistics.Upload");

		if (!instance.thread.isAlive())
			instance.thread.start();
	}

	private Thread thread;// 上传线程

	protected String primaryUrl;// 同时存放两个上传网址
	protected String backupUrl;

	private ConnectMode mode;// 联网模式
	private long sentTime, checkTime;// 上传时间，以及检查时间
	private Handler handler = null;// 用于传递msg
	private int retryCount = -1;// 重试次数

	private TraceUploader(String url, Handler handler) {
		// Primary URL.
		mode = ConnectMode.NeverTry;//尚未联网，首次先尝试直联，失败后尝试代理模式
		sentTime = checkTime = -1;

		// 上传地址
		primaryUrl = url;
		this.handler = handler;
	}

	/**
	 * 这个过程将日志文件的事件全部读取出来，写入Json的数组对象中。
	 */
	@Override
	public final void run() {
		File file = StatisticsManager.getFile();// 获取本地日志文件
		// A missing or empty file reports success, which clears FileTracer's uploading flag.
		if (file != null && file.exists() && file.length() != 0) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));//通过缓冲器将file文件内容取出
				boolean ok = false;
				//创建一个Json类型，将Header，DeviceInfo，Appinfo，UserInfo写入
				JSONObject jsonObj = new JSONObject();
				// Built once and reused for every batch; if start has not set an info object, the
				// call throws and the generic handler reports failure.
				jsonObj.put("header", StatisticsManager.headerInfo.toJson());
				jsonObj.put("DeviceInfo", DeviceInfo.toJson());
				jsonObj.put("AppInfo", StatisticsManager.appInfo.toJson());
				jsonObj.put("UserInfo", StatisticsManager.userInfo.toJson());

				//每次最多读取200行事件写入Json对象并上传
				String line = null;
				do {
					JSONArray eventArray = new JSONArray();
					// Example: 450 lines give batches of 200, 200 and 50; empty lines are skipped
					// but still count toward the 200.
					for (int i = 0; i < 200; i++) {
						line = reader.readLine();
						if (line == null)
							break;
						if (line.length() > 0)
							eventArray.put(new JSONObject(line));
					}
					// A batch with no events, such as at end of file, is not sent and ok keeps its
					// previous value.
					if (eventArray.length() > 0) {
						jsonObj.put("EventArray", eventArray);
						ok = sendBytes(jsonObj.toString().getBytes());//写完之后上传有效数据到网络
						// On failure the file stays, so the next upload resends it from the start,
						// including batches that already succeeded.
						if (!ok)
							break;

						jsonObj.remove("EventArray");//移除已上传的事件数组
					}
				} while (line != null);

				DataUtils.closeDataObject(reader);
				if (ok) {
					notifyState(TraceBase.MSG_UPLOAD_SUCCESS);
					Log.i("TraceSender", "END examplepay statistics Upload SUCCESS!");
				} else {
					notifyState(TraceBase.MSG_UPLOAD_FAILED);
					Log.e("TraceSender", "END examplepay statistics Upload FAILED!");
				}
			} catch (IOException e) {
				notifyState(TraceBase.MSG_UPLOAD_FAILED);
				Log.e("TraceSender", "END examplepay statistics Upload FAILED!", e);
			} catch (JSONException e) {
				notifyState(TraceBase.MSG_UPLOAD_FAILED);
				Log.e("TraceSender", "END examplepay statistics Upload FAILED!", e);
			} catch (Exception e) {
				notifyState(TraceBase.MSG_UPLOAD_FAILED);
				Log.e("TraceSender", "END Exception ERROR!", e);
			} finally {
				DataUtils.closeDataObject(reader);
			}
		} else {
			notifyState(TraceBase.MSG_UPLOAD_SUCCESS);
		}

	}

	/**
	 * @param msg
	 *            发送消息
	 */
	private void notifyState(int msg) {
		// An older queued copy of the same message is removed first, so the handler has at most
		// one pending result of each kind.
		if (handler != null) {
			if (handler.hasMessages(msg)) {
				handler.removeMessages(msg);
			}
			handler.sendEmptyMessage(msg);
		}
	}

	/**
	 * Send data to server.
	 * 
	 * @param data
	 *            data
	 * @return true if success.
	 */
	private boolean sendBytes(byte[] data) {
		// Anything thrown while sending becomes false, so callers only see true or false.
		boolean ok = true;
		try {
			ok = sendWithFallback("POST", data);
		} catch (Exception e) {
			Log.e("TraceSender", "Trace Send Failed", e);
			ok = false;
		}
		return ok;
	}

	/**
	 * Send data to server by preset api.
	 * 
	 * @param method
	 *            the request method.
	 * @param data
	 *            the data.
	 * @return true if success.
	 */
	private boolean sendWithFallback(String method, byte[] data) {
		Log.d("TraceSender", "doSend " + method);
		boolean ok = false;
		try {
			// Only checks that the primary URL parses; the URI itself is discarded.
			new URI(primaryUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}
		ok = sendVia(primaryUrl, method, data);
		if (!ok) {
			if (backupUrl != null) {
				ok = sendVia(backupUrl, method, data);
			}
		}
		return ok;

	}

	/**
	 * Send data to url.
	 * 
	 * @param url
	 *            the url.
	 * @param method
	 *            the request method.
	 * @param data
	 *            the data.
	 * @return true if success.
	 */
	private boolean sendVia(String url, String method, byte[] data) {

		boolean ok = false;
		if (url == null || url.length() <= 0)
			return ok;
		HttpSender sender = null;
		// mode starts as NeverTry; the first success fixes Direct or ViaProxy for later batches of
		// this upload, while two failures leave NeverTry so the next call tries both again.
		switch (mode) {
		case NeverTry: {
			// Try to send directly
			sender = HttpSender.buildRequest(url, method, data, null);
			ok = HttpSender.send(sender);
			if (ok)
				mode = ConnectMode.Direct;
			else {
				// Try to send via proxy
				if (NetworkConfig.hasProxy()) {
					sender = HttpSender.buildRequest(url, method, data, HttpSender.ProxyAddress.DEFAULT);
					ok = HttpSender.send(sender);
					if (ok)
						mode = ConnectMode.ViaProxy;
				}
			}
		}
			break;
		// Once fixed, a mode never falls back to the other route, so a failure here is simply
		// reported.
		case Direct: {
			sender = HttpSender.buildRequest(url, method, data, null);
			ok = HttpSender.send(sender);
		}
			break;
		case ViaProxy: {
			sender = HttpSender.buildRequest(url, method, data, HttpSender.ProxyAddress.DEFAULT);
			ok = HttpSender.send(sender);
		}
			break;
		}
		return ok;
	}

}
