/*
 * Reply for command 8856 that has no body fields; parseBody reads nothing, leaving only the info
 * header.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

public class ConfirmResponse extends BaseResponse implements Serializable, Cloneable
{

	public ConfirmResponse()
	{
		info.cmdId = 8856;
	}

	@Override
	public final void parseBody(JSONObject param)
	{
		if(param == null)
		{
			return;
		}
	}
}
