/*
 * Holds one signed-in account's identity, tokens and password. It is filled from a login or
 * register response, from saved JSON, or through setters. The login and register flows in
 * RequestDispatcher build a fresh instance and copy a response into it. They then replace the
 * password with the request's already-encrypted value and hand the object to AccountManager.
 * toJson and parseJson move only a subset of fields to and from storage: token, session, regType
 * and oldUserId are never written, so they do not survive a save and reload.
 */
package com.fentenix.openid.channel;

import android.text.TextUtils;

import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.response.AccountResponse;
import com.fentenix.openid.channel.response.LoginResponse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable{
	@SuppressWarnings("unused")
	private static final String TAG = AccountInfo.class.getSimpleName();
	
	private String username;
	private String password;
	
	/**
	 * Stays true unless saved JSON or the setter changes it; toJson always writes it, even when
	 * every other field is empty.
	 */
	private boolean rememberPassword = true;
	private int userId;
	/**
	 * Stays -1 until a login or info response fills it; parseJson never touches it.
	 */
	private int oldUserId = -1;
	private int regType = 1;
	
	private String token;
	private String session;
	private String userDc;
	private String timeMillis;
	private String mobile;
	
	boolean autoLogin = false;
	
	/**
	 * The name comes from the caller rather than the response, and the password is left unchanged,
	 * so callers set it afterwards.
	 */
	public final void updateFromLogin(LoginResponse response,String userName) {
		this.oldUserId = response.getOldUserId();
		this.userId = response.getUserId();
		this.token = response.getLoginToken();
		this.session = response.getAlternateToken();
		this.userDc = response.getVoucher();
		this.mobile = response.getMobile();
		this.regType = response.getRegType();
		this.username = userName;
	}
	public final String getToken() {
		return this.token;
	}
	public final void updateFromInfo(AccountResponse infoResp) {
		this.oldUserId = infoResp.getState();
		this.username = infoResp.getLoginName();
		this.password = infoResp.getPassword();
		this.userId = infoResp.getUserId();
		this.token = infoResp.getLoginToken();
		this.session = infoResp.getOpenToken();
		this.userDc = infoResp.getVoucher();
		this.regType = infoResp.getRegType();
	}
	
	/**
	 * Each key is read only when it is present and non-null, so missing keys keep the current
	 * value, and a null object changes nothing. Key names must match toJson exactly, including
	 * "userdc" and "timemillions".
	 */
	public final void parseJson(JSONObject jsonObject) throws JSONException {
		if(jsonObject != null) {
			if(!jsonObject.isNull("username"))
				this.username = jsonObject.getString("username");
			if(!jsonObject.isNull("userId"))
				this.userId = jsonObject.getInt("userId");
			if(!jsonObject.isNull("userdc"))
				this.userDc = jsonObject.getString("userdc");
			if(!jsonObject.isNull("timemillions"))
				this.timeMillis = jsonObject.getString("timemillions");
			if(!jsonObject.isNull("mobile"))
				this.mobile = jsonObject.getString("mobile");
			if(!jsonObject.isNull("password"))
				this.password = jsonObject.getString("password");
			if(!jsonObject.isNull("isRememberPwd")) {
				this.rememberPassword = jsonObject.getBoolean("isRememberPwd");
			}
		}
	}
	
	/**
	 * A userId of 0 and empty strings are skipped, so after parseJson of this output those fields
	 * keep their defaults.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		if(userId!=0)
			jsonObject.put("userId", userId);
		if(!TextUtils.isEmpty(username))
			jsonObject.put("username", username);
		if(!TextUtils.isEmpty(mobile))			
			jsonObject.put("mobile", mobile);
		if(!TextUtils.isEmpty(password))			
			jsonObject.put("password", password);
		if(!TextUtils.isEmpty(userDc))
			jsonObject.put("userdc", userDc);
		if(!TextUtils.isEmpty(timeMillis))		
			jsonObject.put("timemillions", timeMillis);
		jsonObject.put("isRememberPwd", rememberPassword);
		return jsonObject;
	}
	
	public final String getUsername() {
		return username;
	}
	public final String getPassword() {
		return password;
	}
	public final void setPassword(String password) {
		// encryptPassword returns its input unchanged when encryption throws. A result equal to a
		// non-empty input therefore means encryption failed, and the stored password is cleared to
		// null. Null or empty input is stored as given.
		String encrypted = RequestDispatcher.encryptPassword(password);
		if(!TextUtils.isEmpty(password) && password.equals(encrypted)) {
			encrypted = null;
		}
		this.password = encrypted;
	}
	/**
	 * Keeps a password that is already encrypted as it is.
	 */
	public final void setEncryptedPassword(String password) {
		this.password = password;
	}
	public final boolean isRememberPassword() {
		return rememberPassword;
	}
	public final void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}
	public final String getUserDc() {
		return userDc;
	}
	public final String getMobile() {
		return mobile;
	}
	public final void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public final String getUserDcValue() {
		return userDc;
	}
	public final int getUserId() {
		return userId;
	}
	public final int getOldUserId() {
		return oldUserId;
	}
	
	public final int getRegType() {
		return regType;
	}
	
}
