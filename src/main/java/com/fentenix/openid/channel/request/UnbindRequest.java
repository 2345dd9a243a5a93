/*
 * Builds the unbind command. The constructor sets the header's command id and the four fields, and
 * fillBody writes them as one JSON body under bodyKey.
 */
package com.fentenix.openid.channel.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BindType is fixed at 1, and unlike BindRequest no password is sent.
 */
public final class UnbindRequest extends BaseRequest
{

	int bindType;
	Integer userId;
	String bindId;
	String smsCode;

	public UnbindRequest(int userId, String bindId, String smsCode)
	{
		header.cmdId = 52;
		bindType = 1;
		this.userId = userId;
		this.bindId = bindId;
		this.smsCode = smsCode;
	}

	@Override
	protected final JSONObject fillBody(JSONObject param)
	{
		// A null param yields null, and no body is written.
		if(param == null)
		{
			return null;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("BindType", bindType);
			body.put("UserID", userId);
			body.put("BindID", bindId);
			body.put("SmsCode", smsCode);
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			// After a JSON error param is still returned, possibly without its body.
			e.printStackTrace();
		}
		return param;
	}

}
