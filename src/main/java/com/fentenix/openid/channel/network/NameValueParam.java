/*
 * Serializes one name and value pair into a JSON object under the keys ParamName and ParamValue.
 */
package com.fentenix.openid.channel.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * ParamName 参数名称 String 备注：
 * </p>
 * <p>
 * ParamValue 参数值 String 备注：
 * </p>
 * 
 * 
 */
public final class NameValueParam extends RequestPart
{
	/** 参数名称 */
	public String paramName;

	/** 参数值 */
	public String paramValue;

	/**
	 * 将请求对象转换为Json对象
	 * @param json
	 * @return 如果json对象为null,返回null.
	 * @throws JSONException
	 */
	public final JSONObject toJson( JSONObject json )throws JSONException
	{
		if ( null == json )
			return null;

		// Fills the caller's object in place and returns that same object.
		json.put("ParamName", paramName);
		json.put("ParamValue", paramValue);

		return json;
	}
	
}
