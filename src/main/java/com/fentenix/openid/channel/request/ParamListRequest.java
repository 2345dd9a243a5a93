/*
 * Request for command 56 that sends a user ID with a list of name/value pairs, each converted by
 * NameValueParam.toJson.
 */
package com.fentenix.openid.channel.request;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.channel.network.NameValueParam;

public final class ParamListRequest extends BaseRequest
{

	public static String paramListKey;
	private int userId;
	private NameValueParam paramList[];

	static 
	{
		paramListKey = "ParamList";
	}

	public ParamListRequest(int userId, NameValueParam paramList[])
	{
		header.cmdId = 56;
		this.userId = userId;
		this.paramList = paramList;
	}

	@Override
	protected final JSONObject fillBody(JSONObject param)
	{
		if(param == null)
		{
			return null;
		}
		JSONObject body = new JSONObject();
		try
		{
			body.put("UserID", userId);
			JSONArray array = new JSONArray();
			// ParamList is only added for a non-empty array; if every entry is skipped, an empty
			// array is still sent.
			if(paramList != null && paramList.length != 0)
			{
				NameValueParam params[] = paramList;
				int length = params.length;
				for(int i = 0; i < length; i++)
				{
					// TextUtils.isEmpty is true for null or empty text; for example, pairs (a,1),
					// ("",2) and (b,null) send only (a,1).
					NameValueParam item = params[i];
					// entries without a name or value are skipped
					if(TextUtils.isEmpty(item.paramName) || TextUtils.isEmpty(item.paramValue))
					{
						continue;
					}
					array.put(item.toJson(new JSONObject()));
				}

				body.put(paramListKey, array);
			}
			param.put(bodyKey, body);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return param;
	}

}
