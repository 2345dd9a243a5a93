/*
 * Bind request for command 51, carrying bind type, user ID, password, bind ID and SMS code in the
 * body.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class BindRequest extends BaseRequest
{

	Integer bindType;
	Integer userId;
	String password;
	String bindId;
	String smsCode;

	/**
	 * A null bindType or null string leaves that key out of the body, since JSONObject.put with a
	 * null value removes the key.
	 */
	public BindRequest(Integer bindType, int userId, String password, String bindId, String smsCode)
	{
		header.cmdId = 51;
		this.bindType = bindType;
		this.userId = userId;
		this.password = password;
		this.bindId = bindId;
		this.smsCode = smsCode;
	}

	@Override
	protected final JSONObject fillBody(JSONObject param)
	{
		// A null header object yields null, which buildRequest turns into a null request.
		if(param == null)
		{
			return null;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("BindType", bindType);
			body.put("UserID", userId);
			body.put("PassWord", password);
			body.put("BindID", bindId);
			body.put("SmsCode", smsCode);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
