/*
 * Reply for command 8855 that reads UserID from the Body object; getUserId returns 0 when it is
 * absent.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdResponse extends BaseResponse implements Serializable, Cloneable
{
	int userId;

	public final int getUserId()
	{
		return userId;
	}

	public UserIdResponse()
	{
		info.cmdId = 8855;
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
			// A missing Body or non-numeric UserID throws JSONException, which is printed and
			// leaves userId as it was.
			if((param = param.getJSONObject("Body")) == null)
			{
				return;
			}
			if(param.has("UserID"))
			{
				userId = param.getInt("UserID");
			}
			return;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
