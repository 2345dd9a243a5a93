/*
 * Base for parsed replies. createResponse builds the given subclass reflectively, fills the shared
 * info header, then has parseBody read the subclass's own fields.
 */
package com.fentenix.openid.channel.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.channel.network.CommonParams;

public abstract class BaseResponse
{
	protected CommonParams info;
	
	public BaseResponse()
	{
		info = new CommonParams();
	}
	
	public abstract void parseBody(JSONObject body);
	
	public static BaseResponse createResponse(Class responseClass, JSONObject json)
	{
		if(json != null)
			try
			{
				BaseResponse response = null;
				// The class needs an accessible no-arg constructor; reflection failures return
				// null, as does a null json.
				response = (BaseResponse)responseClass.newInstance();
				try
				{
					// Header first, then body; any failure is printed and the partly filled
					// response is still returned.
					response.info.fromJson(json);
					response.parseBody(json);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				catch(Error e)
				{
					e.printStackTrace();
				}
				return response;
			}
			catch(IllegalAccessException e)
			{
				return null;
			}
			catch(InstantiationException e)
			{
				return null;
			}
		else
		return null;
	}
	
	public final CommonParams getInfo()
	{
		return info;
	}
}
