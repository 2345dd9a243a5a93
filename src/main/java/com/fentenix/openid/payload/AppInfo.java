/*
 * Describes the host app for the statistics upload and turns it into a JSONObject with five string
 * keys named like the fields.
 */
package com.fentenix.openid.payload;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {
	public String appName = "";
	public String packageName = "";
	public String appVersion = "";
	public String installationTime = "";
	public String storeId = "";

	/**
	 * Arguments are stored as given, so a null here replaces the empty-string default.
	 */
	public AppInfo(String appName, String packageName, String appVersion, String installationTime, String storeId) {
		this.appName = appName;
		this.packageName = packageName;
		this.appVersion = appVersion;
		this.installationTime = installationTime;
		this.storeId = storeId;
	}

	/**
	 * Returns null instead of a partial object if any put fails, so callers must handle a null
	 * result.
	 */
	public final JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			// A null field is not written: JSONObject.put removes the key when given null, so that
			// key is missing from the output instead of holding null.
			data.put("appName", appName);
			data.put("packageName", packageName);
			data.put("appVersion", appVersion);
			data.put("installationTime", installationTime);
			data.put("storeId", storeId);
		} catch (JSONException e) {
			Log.e("AppInfo", "to jason fail why?", e);
			data = null;
		}

		return data;
	}
}
