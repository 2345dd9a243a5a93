/*
 * Reply for command 8853 with no body fields; its data is only the info header read by
 * createResponse.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

public class StatusResponse extends BaseResponse implements Serializable, Cloneable
{

	public StatusResponse()
	{
		info.cmdId = 8853;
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
