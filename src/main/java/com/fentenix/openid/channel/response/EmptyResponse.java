/*
 * Reply for command 8852 whose parseBody reads nothing from the JSON.
 */
package com.fentenix.openid.channel.response;

import org.json.JSONObject;

public class EmptyResponse extends BaseResponse
{

	public EmptyResponse()
	{
		info.cmdId = 8852;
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
