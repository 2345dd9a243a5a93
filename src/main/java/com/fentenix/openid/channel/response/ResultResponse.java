/*
 * Reply for command 8851; parseBody reads nothing, so only its info header holds data.
 */
package com.fentenix.openid.channel.response;

import org.json.JSONObject;

public class ResultResponse extends BaseResponse
{

	public ResultResponse()
	{
		info.cmdId = 8851;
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
