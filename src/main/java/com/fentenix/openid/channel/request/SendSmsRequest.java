package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendSmsRequest extends BaseRequest
{
	private int smsType;
	private String key;
	private String appId;
	private int userId;

	public SendSmsRequest(int smsType1, String key1, String appId1, int userId1)
	{
		header.cmdId = 54;
		smsType = smsType1;
		key = key1;
		appId = appId1;
		userId = userId1;
	}
	/**
	 * Uses SmsType 3 and leaves userId at 0, which is still sent as UserID.
	 */
	public SendSmsRequest(String key1, String appId1)
	{
		header.cmdId = 54;
		smsType = 3;
		key = key1;
		appId = appId1;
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
			// These key names belong to VerifySmsRequest, so renaming them there changes this body
			// too.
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
