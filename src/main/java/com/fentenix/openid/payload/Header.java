/*
 * Carries the SDK and app identity sent with each statistics upload and renders it as a
 * JSONObject.
 */
package com.fentenix.openid.payload;

import android.util.Log;

import org.json.JSONObject;

public final class Header {
	public String version = "";
	public String sdkType = "android";
	public String sdkVersion = "1.0";
	public String channelId = "";
	public String appId = "";
	public String deviceType = "";
	/**
	 * The only constructor assigns every field, so these initial values are always overwritten and
	 * never reach the output.
	 */
	public int platformId = 10000;

	public Header(String version, String sdkVersion, String channelId,
			String appId, String deviceType, int platformId) {
		this.version = version;
		// sdkType is always "android". The constructor takes no argument for it.
		this.sdkType = "android";
		// A null argument leaves its key out of the JSON, because put removes a key given null.
		this.sdkVersion = sdkVersion;
		this.channelId = channelId;
		this.appId = appId;
		this.deviceType = deviceType;
		this.platformId = platformId;
	}

	/**
	 * Any exception while building gives null, not a partial object.
	 */
	public final JSONObject toJson() {
		JSONObject data = null;
		try {
			data = new JSONObject();
			// This marker is sent with every header. The keys "statisticversion" and "platID"
			// differ from the field names.
			data.put("statisticversion", "openid_cashier");
			data.put("version", version);
			data.put("sdkType", sdkType);
			data.put("sdkVersion", sdkVersion);
			data.put("channelId", channelId);
			data.put("appId", appId);
			data.put("deviceType", deviceType);
			// platformId is written as a number, not a string.
			data.put("platID", platformId);
		} catch (Exception ex) {
			Log.e("Header", "to jason fail why?", ex);
			data = null;
		}
		return data;
	}
}
