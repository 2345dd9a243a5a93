/*
 * Reply for command 8854 that reads SmsCode and Mobile from the Body object under keys kept in
 * public static fields.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsResponse extends BaseResponse implements Serializable, Cloneable
{

	String smsCode;
	String mobile;
	public static String smsCodeKey;
	public static String mobileKey;

	static 
	{
		mobileKey = "Mobile";
		smsCodeKey = "SmsCode";
	}

	public SmsResponse()
	{
		info.cmdId = 8854;
	}

	public final String getMobile()
	{
		return mobile;
	}

	@Override
	public final void parseBody(JSONObject param)
	{
		if(param == null)
		{
			return;
		}
		try
		{
			// param now points at Body; a missing or non-object Body throws, and the catch leaves
			// both fields null.
			if((param = param.getJSONObject("Body")) == null)
			{
				return;
			}
			if(param.has(smsCodeKey))
			{
				smsCode = param.getString(smsCodeKey);
			}
			if(param.has(mobileKey))
			{
				mobile = param.getString(mobileKey);
			}
			
		}
		catch(JSONException e)
		{
			return;
		}
	}

}
