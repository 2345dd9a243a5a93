/*
 * SMS verification request for command 55, sending the SMS type, key, app ID, code and user ID.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifySmsRequest extends BaseRequest
{

	private int smsType;
	private String key;
	private String appId;
	private String smsCode;
	private int userId;
	/**
	 * Public, not final and shared with SendSmsRequest, so reassigning one changes both request
	 * bodies.
	 */
	public static String smsTypeKey;
	public static String keyKey;
	public static String appIdKey;
	public static String smsCodeKey;

	static 
	{
		smsCodeKey = "SmsCode";
		keyKey = "Key";
		appIdKey = "AppID";
		smsTypeKey = "SmsType";
	}

	/**
	 * smsType is fixed at 3, and no constructor assigns userId, so UserID is sent as 0.
	 */
	public VerifySmsRequest(String key, String smsCode, String appId)
	{
		header.cmdId = 55;
		smsType = 3;
		this.key = key;
		this.smsCode = smsCode;
		this.appId = appId;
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
			body.put(smsTypeKey, smsType);
			body.put(keyKey, key);
			body.put(appIdKey, appId);
			body.put(smsCodeKey, smsCode);
			body.put("UserID", userId);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
