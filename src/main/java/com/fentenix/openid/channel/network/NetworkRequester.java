/*
 * Sends account requests to the server in the background and reports the decoded result to a
 * callback on the UI thread. Each send overload wraps its request and a service name in
 * RequestData and starts a new RequestTask; login, registration, binding, password, login-name and
 * parameter requests use abs, and SMS sending and verification use oneclickpay. The task checks
 * connectivity, builds the request, and posts it by the connection mode the singleton remembers.
 * It then decrypts, verifies and interprets the reply into either a response or an error object.
 * onPostExecute calls onSuccess or onFailure once for each task that has a listener.
 */
package com.fentenix.openid.channel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.request.BindRequest;
import com.fentenix.openid.channel.request.UnbindRequest;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.request.Request;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.crypto.AesCipher;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.util.NetworkUtils;
import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.common.NetworkConfig;
import com.fentenix.openid.crypto.Checksum;
import com.fentenix.openid.crypto.CryptoConfig;
import com.fentenix.openid.net.http.HttpSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 网络请求器,和服务端通讯,例如发送一个登录请求
 * </p>
 * 
 */
public class NetworkRequester
{
	private final static String TAG = NetworkRequester.class.getSimpleName();
	/**
	 * Set just before sending and read when a successful reply arrives to measure elapsed time;
	 * all tasks share it, so with overlapping requests it holds the latest start.
	 */
	public long lastRequestTime;

	/**
	 * Starts as NeverTry and, after the first successful reply, switches to Direct or ViaProxy for
	 * the life of the singleton; once it is fixed, a failed request is not retried by the other
	 * route.
	 */
	private HttpSender.ConnectMode connectMode = HttpSender.ConnectMode.NeverTry;

	// 使用单例模式
	private static NetworkRequester INSTANCE = new NetworkRequester();

	private NetworkRequester()
	{

	}

	public static synchronized NetworkRequester getInstance()
	{
		return INSTANCE;
	}

	/**
	 * 发送登录请求.
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(LoginRequest req, ResponseCallback callback)
	{
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}

	/**
	 * 发送注册请求.
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(RegisterRequest req, ResponseCallback callback)
	{
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}

	/**
	 * 发送绑定请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(BindRequest req, ResponseCallback callback)
	{
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}
	
	/**
	 * 发送解绑请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(UnbindRequest req, ResponseCallback callback)
	{
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}

	/**
	 * 发送密码修改请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(ChangePasswordRequest req, ResponseCallback callback)
	{
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}
	
	/**
	 * 发送登录帐号修改请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(ChangeLoginNameRequest req, ResponseCallback callback) {
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}
	
	/**
	 * 发送参数列表请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(ParamListRequest req, ResponseCallback callback) {
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("abs", req, callback))
				.execute();
	}
	
	/**
	 * 发送短信请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(SendSmsRequest req, ResponseCallback callback) {
		// 启动异步任务去发送请求
		new RequestTask(
				// 请求数据包裹
				new RequestData("oneclickpay", req,
						callback)).execute();
	}

	/**
	 * 发送校验码验证请求
	 * 
	 * @param req
	 * @param callback
	 */
	public final void send(VerifySmsRequest req, ResponseCallback callback) {
		// 启动异步任务去发送请求
		new RequestTask(new RequestData("oneclickpay", req,
				callback)).execute();
	}
	
	/** 请求数据包裹 */
	static final class RequestData
	{
		/** 服务类型(abs 或 oneclickpay) */
		public String service; 
		/** 请求对象 */
		public Request request;
		/** 响应回调监听器 */
		public ResponseCallback listener;

		public int attempts = 0;

		/** 收到的响应数据 */
		public JSONObject response;

		/**
		 * Set when the reply is a server error or a local failure; onPostExecute uses it only when
		 * response is null.
		 */
		public JSONObject errorResponse;

		public RequestData(String service, Request req,
				ResponseCallback callback)
		{
			this.service = service;
			this.request = req;
			this.listener = callback;
		}
	}

	/** 在后台线程执行网络请求,在UI线程通知回调 */
	
	final class RequestTask extends AsyncTask
	{
		private NetworkRequester outer()
		{
			return NetworkRequester.this;
		}

		private RequestData data;

		public RequestTask(RequestData data)
		{
			this.data = data;
		}

		/**
		 * Set on the UI thread in onPreExecute, which runs before doInBackground, so doRequest
		 * sees the result of the connectivity check.
		 */
		private boolean connected = false;
		@Override
		protected final void onPreExecute()
		{
			super.onPreExecute();
			Context context=AccountManager.getInstance().getContext();
			connected = NetworkUtils.isNetworkAvailable(context);
		}

		/**
		 * Always returns null; the outcome is passed on through data.response and
		 * data.errorResponse instead.
		 */
		private Void doRequest()
		{
			// 1 判断网络是否连接,未连接，直接返回.
			if (!connected)
			{
				// Leaves both results null, which onPostExecute reports as the generic network
				// error.
				return null;
			}
			String ret = null;

			try
			{
				// 2 http发送请求工具
				HttpTransport httpTransport = new HttpTransport();
				// 3 构建请求数据包
				String req = data.request.buildRequest();
				outer().lastRequestTime = System.currentTimeMillis();

				// 4 根据策略发送请求
				switch (connectMode)
				{
				case NeverTry: // 从未使用过的,则都尝试一下,优先直连
				{
					// 先尝试直接连接
					ret = httpTransport.sendRequest(data.service, req,
							null);
					if (ret != null)
					{
						// 直连成功则以后都使用直连
						connectMode = HttpSender.ConnectMode.Direct;
					} else
					{
						
						// The proxy is tried only after a failed direct attempt and only when
						// NetworkConfig reports one; if both fail the mode stays NeverTry and the
						// next request tries both routes again.
						if (NetworkConfig.hasProxy())
						{
							ret = httpTransport
									.sendRequest(data.service, req,
											HttpSender.ProxyAddress.DEFAULT);
							if (ret != null)
							{
								// 代理连接成功则以后都使用代理
								connectMode = HttpSender.ConnectMode.ViaProxy;
							}
						}
						
					}

					break;
				}
				case Direct:
				{
					ret = httpTransport.sendRequest(data.service, req,
							null);
					break;
				}
				case ViaProxy:
				{
					ret = httpTransport.sendRequest(data.service, req,
							HttpSender.ProxyAddress.DEFAULT);
					break;
				}
				default:
					break;
				}

				if (!TextUtils.isEmpty(ret))
				{
					Logger.debug("doInBackground()有响应数据,http resp=" + ret);
					JSONObject resp = new JSONObject(ret);

					if (resp.has("data"))
					{
						// The payload is Base64-decoded, then AES-decrypted with the shared key,
						// and should read checksum#data.
						String payload = (String) resp.get("data");
						String decoded = new String(AesCipher.decrypt(
								Base64.decode(payload, Base64.NO_WRAP),
								AesCipher.getKey().getBytes()));
						// 格式: 签名#数据
						int sepIndex = decoded.indexOf('#', 0);
						// With no # the index is -1, so dataResp becomes the whole text and
						// substring(0, -1) throws, which ends in the generic network error; for
						// abc#{...} the checksum is abc and the data is everything after the first
						// #.
						String dataResp = decoded.substring(sepIndex + 1);
						String checkSum = decoded.substring(0, sepIndex);
						// The checksum comparison ignores case; a mismatch gives RetCode 102 and
						// no response.
						if (checkSum.equalsIgnoreCase(Checksum.checksum(dataResp)))
						{
							Logger.debug("resp:src length=" + dataResp.length());
							JSONObject respJson = new JSONObject(dataResp);
							// A body that carries the server public key is a key exchange: the key
							// and its sequence number are saved to private preferences and the
							// reply is still delivered as a success.
							if (respJson.has("Body")
									&& respJson.getJSONObject("Body")
											.has(CryptoConfig.ABS_PUBLIC_KEY_KEY))
							{
								JSONObject body = respJson.getJSONObject("Body");
								// 存储公钥
								String publicKey = (String) body
										.get(CryptoConfig.ABS_PUBLIC_KEY_KEY);
								String keySeq = (String) body
										.get(CryptoConfig.KEY_SEQ_KEY);
								SharedPreferences sp = Global.getContext().getSharedPreferences(
										CryptoConfig.KEY_FILE_PREF,
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(
										CryptoConfig.ABS_PUBLIC_KEY_KEY, publicKey);
								editor.putString(CryptoConfig.KEY_SEQ_KEY,
										keySeq);
								editor.commit();
								data.response = respJson;
							} else {
								try {
									if (respJson.has(CommonParams.retCodeKey)
											&& respJson
													.has(CommonParams.cmdIdKey)) {
										// The casts expect integers; any other type throws
										// ClassCastException, which this JSONException catch does
										// not cover, so it ends in the generic network error.
										Integer retCode = (Integer) respJson
												.get(CommonParams.retCodeKey);
										Integer cmdId = (Integer) respJson
												.get(CommonParams.cmdIdKey);
										// Only a RetCode of 0 is reported, as event 95 with the
										// command ID and the milliseconds elapsed since
										// lastRequestTime.
										if (cmdId != null && retCode != null
												&& retCode == 0) {
											int opencode = cmdId.intValue();
											long time = System
													.currentTimeMillis()
													- outer().lastRequestTime;
											Map<String, String> map = new HashMap<String, String>();
											map.put("OpenMsg", opencode + "");
											map.put("OpenCode", time + "");
											EventReporter.report("95", map);
										}
									}
								} catch (JSONException e) {
									// 统计失败不影响响应处理
								}
								data.response = respJson;
							}
						} else
						{
							JSONObject errorJson = new JSONObject();
							errorJson.put("RetCode", 102);
							String err = "消息签名验证错误";
							errorJson.put("ErrMsg", err);
							data.errorResponse = errorJson;
							return null;
						}
					} else if (resp.has("RetCode"))
					{
						Logger.debug("空data消息回复：resp:src" + resp.toString());
						if (resp.has("ErrorMsg")) {
							resp.put("ErrMsg",
									resp.getString("ErrorMsg"));
							resp.put("Action", 1);
						}
						data.errorResponse = resp;
					}
				} else
				{
					Logger.error("doInBackground() --- no response!!");
					data.response = null;
					data.errorResponse = networkError();
					return null;
				}
			} catch (Exception e)
			{
				data.response = null;
				data.errorResponse = networkError();
				return null;
			}
			return null;
		}

		/**
		 * Builds the RetCode -1 error that is used whenever no usable reply was received.
		 */
		private static JSONObject networkError()
		{
			JSONObject respJson = null;
			try
			{
				respJson = new JSONObject();
				respJson.put("RetCode", -1);
				String err = "网络连接失败, 请检查网络";
				respJson.put("ErrMsg", err);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return respJson;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			Logger.debug("netConnect = " + connected);
			// 通知回调
			if (data != null && data.listener != null)
			{
				// response takes priority over errorResponse; exceptions from onSuccess are logged
				// and dropped, while exceptions from onFailure are not caught.
				if (null != data.response)
				{
					// 请求成功
					try
					{
						data.listener.onSuccess(data.response);
					} catch (Exception e)
					{
						Logger.debug(e.toString());
					}
					
				} else
				{
					if (null != data.errorResponse)
					{
						data.listener.onFailure(data.errorResponse);
					} else
					{
						data.response = null;
						// Reached when there was no connection, or when the reply carried neither
						// data nor RetCode.
						data.listener.onFailure(networkError());
					}
				}
			}
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			return doRequest();
		}

	}
}
