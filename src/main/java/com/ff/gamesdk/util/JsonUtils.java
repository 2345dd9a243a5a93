/*
 * Thin wrappers over ObjectMapper that turn JSON text into model objects, lists or a code/msg/data
 * map, plus a case-insensitive lookup of one top-level key.
 */
package com.ff.gamesdk.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 将Json数据转成Java Object
	 * 
	 * @param pJsonObj
	 * @param pClazz
	 */
	public static Object bindData(Object pJsonObj, Class pClazz) {
		// Calling toString lets callers pass either a JSONObject or raw JSON text.
		if (pJsonObj == null)
			return null;

		return ObjectMapper.bindModel(pJsonObj.toString(), pClazz);
	}

	/**
	 * 将Json数组数据转成Java Object列表
	 * 
	 * @param pJsonListObj
	 * @param pClazz
	 */
	public static List bindDataList(Object pJsonListObj, Class pClazz) {
		if (pJsonListObj == null)
			return null;

		return ObjectMapper.bindModelList(pJsonListObj.toString(), pClazz);
	}

	/**
	 * 将Json数据转成Map
	 * 
	 * @param pJsonStr
	 */
	public static Map bindDataToMap(String pJsonStr) {
		return ObjectMapper.bindDataToMap(pJsonStr);
	}

	/**
	 * 简单获取(Json格式字串)key匹配的对应值
	 * 
	 * @param jsonString
	 * @param key
	 */
	public static String getValue(String jsonString, String key) {
		if (jsonString == null || key == null)
			return null;

		// Only object text is accepted, so surrounding whitespace or an array also gives null.
		if (!jsonString.startsWith("{") || !jsonString.endsWith("}"))
			return null;

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			// 获取Json对象中所有的key
			Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				String strKey = it.next().toString();
				// The first key equal to the given key when case is ignored wins, so key iteration
				// order decides between keys that differ only in case. Nested values come back as
				// their JSON text, and a missing key gives null.
				if (strKey.equalsIgnoreCase(key)) {
					return jsonObject.get(strKey).toString();
				}
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}

		return null;
	}
}
