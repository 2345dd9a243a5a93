/*
 * Login request for command 57. The body holds login type, app ID, login name and identity under
 * key names kept in static fields, and getters let callers read back what was sent.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginRequest extends BaseRequest
{

	/**
	 * Assigned once in the static block; being public and not final, reassigning any of them
	 * changes the key used by every later LoginRequest.
	 */
	public static String loginTypeKey;
	public static String appIdKey;
	public static String loginNameKey;
	public static String identityKey;
	public static String terminalIdKey;
	private int loginType;
	private String appId;
	private String loginName;
	private String identity;

	static 
	{
		terminalIdKey = "terminalID";
		identityKey = "Identity";
		loginNameKey = "LoginName";
		appIdKey = "AppID";
		loginTypeKey = "LoginType";
	}

	public LoginRequest(int loginType, String appId, String loginName, String identity)
	{
		header.cmdId = 57;
		this.loginType = loginType;
		this.appId = appId;
		this.loginName = loginName;
		this.identity = identity;
	}

	public final int getLoginType()
	{
		return loginType;
	}

	public final String getLoginName()
	{
		return loginName;
	}

	public final String getIdentity()
	{
		return identity;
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
			// loginType is a primitive, so it is always present, while a null string value drops
			// its key instead.
			body.put(loginTypeKey, loginType);
			body.put(appIdKey, appId);
			body.put(loginNameKey, loginName);
			body.put(identityKey, identity);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
