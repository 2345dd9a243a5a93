/*
 * Registration request for command 50 in two modes. Guest mode sends only app and terminal IDs
 * with RegType 2. Normal mode adds login name and password with RegType 1. The body omits any
 * string that is null or empty.
 */
package com.fentenix.openid.channel.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterRequest extends BaseRequest
{
	String appId;
	String terminalId;
	String loginName;
	String password;
	int regType;
	
	/**
	 * 游客
	 */
	public RegisterRequest(String appId,String terminalId)
	{
		header.cmdId = 50;
		this.appId = appId;
		regType = 2;
		this.terminalId = terminalId;
	}
	/**
	 * 普通注册
	 */
	public RegisterRequest(String appId, String loginName,String password,String terminalId)
	{
		header.cmdId = 50;
		this.appId = appId;
		this.loginName = loginName;
		this.password = password;
		regType = 1;
		this.terminalId = terminalId;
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
			// A normal registration with an empty password sends no PassWord key at all.
			if(!TextUtils.isEmpty(appId))
			{
				body.put("AppID", appId);
			}
			if(!TextUtils.isEmpty(loginName))
			{
				body.put("LoginName", loginName);
			}
			if(!TextUtils.isEmpty(password))
			{
				body.put("PassWord", password);
			}
			body.put("RegType", regType);
			if(!TextUtils.isEmpty(terminalId))
			{
				body.put("TerminalID", terminalId);
			}
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * getRegType and getPassword expose the mode and password used, for example 2 and null for a
	 * guest request.
	 */
	public final int getRegType()
	{
		return regType;
	}
	public final String getPassword()
	{
		return password;
	}

}
