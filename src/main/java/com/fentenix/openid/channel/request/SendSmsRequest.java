/*
 * SMS send request for command 54 that writes its body with the key names from VerifySmsRequest,
 * so both requests share them.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendSmsRequest extends BaseRequest
{
	private int smsType;
	private String key;
	private String appId;
	private int userId;

	/**
	 * The full form lets callers choose smsType and userId.
	 */
	public SendSmsRequest(int smsType, String key, String appId, int userId)
	{
		header.cmdId = 54;
		this.smsType = smsType;
		this.key = key;
		this.appId = appId;
		this.userId = userId;
	}
	/**
	 * Short form with smsType 3; userId stays 0, so the body carries UserID 0.
	 */
	public SendSmsRequest(String key, String appId)
	{
		header.cmdId = 54;
		smsType = 3;
		this.key = key;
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
			body.put(VerifySmsRequest.smsTypeKey, smsType);
			body.put(VerifySmsRequest.keyKey, key);
			body.put(VerifySmsRequest.appIdKey, appId);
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
