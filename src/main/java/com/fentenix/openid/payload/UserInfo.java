/*
 * Holds six player attributes and renders them under keys named like the fields.
 */
package com.fentenix.openid.payload;

import android.util.Log;

import org.json.JSONObject;

/**
 * The user part of the statistics upload. Made without arguments, toJson sends the six fields as
 * empty strings.
 */
public final class UserInfo {

	private String userId = "";

	private String age = "";
	private String gender = "";
	private String level = "";
	private String role = "";
	private String server = "";

	public UserInfo() {
	}

	/**
	 * Nulls are kept as given; toJson then leaves those keys out, because JSONObject.put removes a
	 * key whose value is null.
	 */
	public UserInfo(String userId, String age, String gender, String level, String role, String server) {
		this.userId = userId;
		this.age = age;
		this.gender = gender;
		this.level = level;
		this.role = role;
		this.server = server;
	}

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
			// The catch takes any Exception, not only JSONException, and reports it as a null
			// result.
			Log.e("UserInfo", "to jason fail why?", e);
			data = null;
		}
		return data;
	}
}
