package com.fentenix.openid.payload;

import android.util.Log;

import org.json.JSONObject;

/**
 * There is no constructor with arguments and no setters, so toJson always sends these six fields
 * as empty strings.
 */
public final class UserInfo2 {

	private String userId = "";

	private String age = "";
	private String gender = "";
	private String level = "";
	private String role = "";
	private String server = "";

	public final JSONObject toJson() {
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("userId", userId);
			data.put("age", age);
			data.put("gender", gender);
			data.put("level", level);
			data.put("role", role);
			data.put("server", server);
		} catch (Exception e) {
			Log.e("UserInfo", "to jason fail why?", e);
			data = null;
		}
		return data;
	}
}
