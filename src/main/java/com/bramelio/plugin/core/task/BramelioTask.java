/*
 * A model builds the task with a function code, a path and form fields, then starts it on its own
 * thread. run() performs the request and always ends with exactly one modelCallBack, whatever
 * fails. Every field of the JSON answer is copied into mask, and respCode and respMsg are also
 * lifted out of it.
 */
package com.bramelio.plugin.core.task;

import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.presenter.BasePresenter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * One request to the payment gateway, off the main thread: it posts the form to the gateway's path and hands
 * the answer, as a TaskMessage, to the presenter's modelCallBack on the main thread. A time-out gives respCode
 * PE002, any other failure PE004.
 */
public final class BramelioTask implements Runnable {
	private final BasePresenter presenter;
	private final TaskMessage.FUNCODE funcode;
	private final String path;
	private final Map<String, String> params;

	public BramelioTask(BasePresenter presenter, TaskMessage.FUNCODE funcode, String path, Map<String, String> params) {
		this.presenter = presenter;
		this.funcode = funcode;
		this.path = path;
		this.params = params;
	}

	public void start() {
		// Each call makes a new thread named after the funcode, so calling start twice sends the
		// request twice.
		new Thread(this, "bramelio-" + funcode).start();
	}

	@Override
	public void run() {
		final TaskMessage message = new TaskMessage();
		message.funcode = funcode;
		try {
			// A body that is not a JSON object throws JSONException and lands in the generic catch
			// as PE004.
			JSONObject answer = new JSONObject(post());
			Iterator<String> keys = answer.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				message.mask.put(key, answer.get(key));
			}
			// optString with a null fallback leaves respCode and respMsg null when the answer
			// lacks them.
			message.respCode = answer.optString("respCode", null);
			message.respMsg = answer.optString("respMsg", null);
		} catch (SocketTimeoutException e) {
			message.respCode = BRAMELIO_ERROR_CODE.PE002.name();
			message.respMsg = BRAMELIO_ERROR_CODE.PE002.getErrorMsg();
		} catch (Exception e) {
			message.respCode = BRAMELIO_ERROR_CODE.PE004.name();
			message.respMsg = BRAMELIO_ERROR_CODE.PE004.getErrorMsg();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				presenter.modelCallBack(message);
			}
		});
	}

	private String post() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Fields are joined in the map's iteration order; QQWapPayModel passes a
			// LinkedHashMap, so they go out in insertion order.
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty string, while a null key makes encode throw, which
			// run() reports as PE004.
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(PluginConfig.GATEWAY_URL + path).openConnection();
		try {
			connection.setConnectTimeout(PluginConfig.TIMEOUT_MS);
			connection.setReadTimeout(PluginConfig.TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// For HTTP statuses of 400 and up, getInputStream throws, and run() reports this as
			// PE004.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
