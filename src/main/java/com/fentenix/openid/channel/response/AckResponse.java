/*
 * Reply for command 8858 with no body fields; only the info header filled by createResponse
 * carries data.
 */
package com.fentenix.openid.channel.response;

import java.io.Serializable;

import org.json.JSONObject;

public class AckResponse extends BaseResponse implements Serializable, Cloneable
{

	public AckResponse()
	{
		info.cmdId = 8858;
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
