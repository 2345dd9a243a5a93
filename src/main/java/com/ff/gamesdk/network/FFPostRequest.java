/*
 * Runs one POST as a Runnable, sending either a string body or file attachments through
 * HttpConnecter. A response counts as success only when it is shaped like a JSON object and its
 * parsed code entry is "0". On success, onSuccess runs and, if caching is on, the raw text is
 * saved to cacheFile. Every other outcome goes through doFail, which can replay a cached success
 * before falling back to onFailure. Both callbacks run on the thread that calls run, such as a
 * FFRequestExecutor pool thread.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 普通请求
 * 
 */
public class FFPostRequest implements Runnable {

	public static final String POST = "post";

	private String uri;// 请求地址
	private String method = POST;// 请求方法
	private String postStr = "";

	private ArrayList attachments = new ArrayList();

	private boolean needCache = false;
	private String cacheFile = "";

	public FFPostRequest(String uri, String postStr) {
		this(uri, postStr, false, "");
	}

	/**
	 * postStr stays empty and caching is off here, so a failed upload goes straight to onFailure.
	 */
	public FFPostRequest(String uri, ArrayList attachments) {
		this.uri = uri;
		this.method = POST;
		this.attachments = attachments;
		this.needCache = false;
	}

	public FFPostRequest(String uri, String postStr, boolean needCache,
			String cacheFile) {
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr;
		this.needCache = needCache;
		this.cacheFile = cacheFile;
	}

	protected void onStart() {
	}

	protected void onSuccess(Map dataMap) {

	}

	protected void onFailure(Map dataMap) {

	}

	@Override
	public void run() {
		String jsonString = null;
		Map dataMap = null;
		try {
			// A non-empty attachments list selects the multipart path, which casts each element to
			// File.
			if (attachments != null && attachments.size() > 0) {
				jsonString = HttpConnecter.post(uri, null, attachments);// 有文件
			} else {
				jsonString = HttpConnecter.post(uri, postStr);// 无文件
			}
		} catch (Exception e) {
			e.printStackTrace();
			// dataMap is still null here, so onFailure receives null unless the server returned a
			// parsed map with a non-zero code.
			doFail(dataMap);
			return;
		}
		if (jsonString == null) {
			LogDebugger.exception("response data is null.");
			doFail(dataMap);
			return;
		}
		// The body must begin with { and end with }, so a JSON array or a body ending in a space
		// is treated as failure.
		if (!(jsonString.startsWith("{") && jsonString.endsWith("}"))) {
			LogDebugger.exception("response data is not json format.");
			doFail(dataMap);
			return;
		}
		dataMap = JsonUtils.bindDataToMap(jsonString);
		if (dataMap == null) {
			doFail(dataMap);
			return;
		}
		// 请求成功
		if (((String) dataMap.get("code")).equals("0")) {
			onSuccess(dataMap);
			// The cache is written only after onSuccess returns normally.
			if (needCache) {
				FileUtil.writeFile(cacheFile, jsonString);
			}
		} else {
			doFail(dataMap);
		}
	}

	/**
	 * .
	 * 请求失败，会先拿缓存文件，如果缓存文件返回成功，那么将接口定义为成功，如果拿缓存文件失败或者缓存文件不为成功或者无缓存文件，那么会走接口失败
	 * .
	 */
	public void doFail(Map dataMap) {
		String jsonString = "";
		if (needCache) {
			jsonString = FileUtil.readFile(cacheFile);
		}
		Map cachedMap = null;
		if (needCache && !StringUtils.isNull(jsonString)) {
			cachedMap = JsonUtils.bindDataToMap(jsonString);
			if (cachedMap != null && ((String) cachedMap.get("code")).equals("0")) {
				onSuccess(cachedMap);
				return;
			}
		}
		// The original dataMap, possibly null, is passed on even when a cache file exists but
		// holds a non-zero code.
		onFailure(dataMap);
	}

	/**
	 * Plain concatenation with no separator: "base" and "/login" give "base/login"; a null addr
	 * returns uri unchanged.
	 */
	public String getFullUri(String uri, String addr) {
		return (addr != null) ? uri + addr : uri;
	}

}
