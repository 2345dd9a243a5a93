/*
 * Parsed account reply for command 8850 that copies login name, user ID, tokens, voucher, password
 * and registration type out of the reply's Body object into getters.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse extends BaseResponse implements Serializable
{

	String loginName;
	String password;
	int regType;
	int userId;
	String loginToken;
	String openToken;
	String voucher;
	private int state;

	public AccountResponse()
	{
		// state is assigned nowhere else here, so getState returns -1.
		state = -1;
		info.cmdId = 8850;
	}

	@Override
	public final void parseBody(JSONObject param)
	{
		// Fields are read in order, each only when present. A JSONException, such as one from a
		// non-numeric UserID, stops the rest and leaves later fields null or 0.
		try
		{
			// Without a Body the response keeps all its defaults.
			if(!param.has("Body"))
			{
				return;
			}
			JSONObject body;
			// getJSONObject throws if Body is not an object, which the catch below absorbs.
			if((body = param.getJSONObject("Body")) == null)
			{
				return;
			}
			if(!param.has("Body"))
			{
				return;
			}
			if(body.has("LoginName"))
			{
				loginName = body.getString("LoginName");
			}
			if(body.has("UserID"))
			{
				userId = body.getInt("UserID");
			}
			if(body.has("LoginToken"))
			{
				loginToken = body.getString("LoginToken");
			}
			if(body.has("OpenToken"))
			{
				openToken = body.getString("OpenToken");
			}
			if(body.has("Voucher"))
			{
				voucher = body.getString("Voucher");
			}
			if(body.has("UserID"))
			{
				userId = body.getInt("UserID");
			}
			if(body.has("PassWord"))
			{
				password = body.getString("PassWord");
			}
			if(body.has("RegType"))
			{
				regType = body.getInt("RegType");
			}

		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public final int getState()
	{
		return state;
	}

	public final int getUserId()
	{
		return userId;
	}

	public final String getLoginToken()
	{
		return loginToken;
	}

	public final String getOpenToken()
	{
		return openToken;
	}

	public final String getVoucher()
	{
		return voucher;
	}

	public final String getLoginName()
	{
		return loginName;
	}

	public final String getPassword()
	{
		return password;
	}

	public final int getRegType()
	{
		return regType;
	}



}
