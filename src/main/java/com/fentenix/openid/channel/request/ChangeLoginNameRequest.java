/*
 * Change-login-name request for command 58: user ID, password, current login name and new login
 * name go in the body.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangeLoginNameRequest extends BaseRequest
{

	private int userId;
	private String password;
	private String loginName;
	private String newLoginName;
	/**
	 * Public and not final, so assigning it renames the new-name key in every later request body.
	 */
	public static String newLoginNameKey;

	static 
	{
		newLoginNameKey = "NewLoginName";
	}

	/**
	 * Takes loginName before password, unlike the field order, so callers must pass them in this
	 * order.
	 */
	public ChangeLoginNameRequest(int userId, String loginName, String password, String newLoginName)
	{
		header.cmdId = 58;
		this.userId = userId;
		this.password = password;
		this.loginName = loginName;
		this.newLoginName = newLoginName;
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
			body.put("PassWord", password);
			body.put("LoginName", loginName);
			body.put(newLoginNameKey, newLoginName);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
