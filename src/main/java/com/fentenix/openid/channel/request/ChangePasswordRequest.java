/*
 * Change-password request for command 53, sending the user ID with the current and new passwords.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordRequest extends BaseRequest
{

	/**
	 * Both key names are set once at class load, but they are public and not final, so changing
	 * either alters the body of every later request.
	 */
	public static String passwordKey;
	public static String newPasswordKey;
	private int userId;
	private String password;
	private String newPassword;

	static 
	{
		newPasswordKey = "NewPassWord";
		passwordKey = "PassWord";
	}

	public ChangePasswordRequest(int userId, String password, String newPassword)
	{
		header.cmdId = 53;
		this.userId = userId;
		this.password = password;
		this.newPassword = newPassword;
	}

	@Override
	protected final JSONObject fillBody(JSONObject param)
	{
		if(param == null)
		{
			return null;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("UserID", userId);
			body.put(passwordKey, password);
			body.put(newPasswordKey, newPassword);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
