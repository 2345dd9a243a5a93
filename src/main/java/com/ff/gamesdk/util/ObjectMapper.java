/*
 * Converts between JSON text and plain Java objects by reflection. bindJson writes an object's
 * declared fields as a flat JSON object of strings, and bindModel builds an instance and hands
 * each key's value as text to ModelReflector.setProperty. bindModelList applies bindModel to each
 * array element, and bindDataToMap pulls code, msg and data from a response envelope. Failures are
 * logged and yield null.
 */
package com.ff.gamesdk.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectMapper {
	/*
	 * 将JavaBean对象属性和属性值处理成Json格式的字串
	 */
	public static String bindJson(Object pObject) {

		JSONObject jObject = new JSONObject();
		try {
			Class clazz = pObject.getClass();

			// Covers only fields declared by this class, static ones included; inherited fields
			// are skipped.
			Field[] pFields = clazz.getDeclaredFields();

			if (pFields != null) {
				for (int x = 0; x < pFields.length; x++) {
					Field pField = clazz.getDeclaredField(pFields[x].getName());
					pField.setAccessible(true);
					Object pValObj = pField.get(pObject);
					// Null fields are left out rather than written as JSON null. Every other value
					// is stored as its toString text, so numbers become strings.
					if (pValObj == null)
						continue;

					jObject.put(pFields[x].getName() + "", pValObj.toString() + "");
				}
			}
		} catch (Exception ex) {
			LogDebugger.exception(ex.getMessage());
			return null;
		}
		return jObject.toString();
	}

	public static Object bindModel(String jsonString, Class clazz) {

		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			try {
				// Needs an accessible no-argument constructor, otherwise null is returned.
				Object object = clazz.newInstance();
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					// Values are passed as text whatever their JSON type, so nested objects arrive
					// as JSON strings.
					ModelReflector.setProperty(object, key, jsonObject.get(key).toString());
				}
				return object;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
				return null;
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
				return null;
			}

		} catch (Exception ex) {
			LogDebugger.exception(ex.getMessage());
			return null;
		}
	}

	public static List bindModelList(String jsonString, Class clazz) {
		try {
			JSONArray jArray = new JSONArray(jsonString);

			List lists = new ArrayList();

			for (int x = 0; x < jArray.length(); x++) {
				Object object = bindModel(jArray.get(x).toString(), clazz);
				// Elements that fail to bind are dropped, so the list can be shorter than the
				// array.
				if (object != null) {
					lists.add(object);
				}
			}
			return lists;
		} catch (Exception ex) {
			LogDebugger.exception(ex.getMessage());
			return null;
		}
	}

	/**
	 * 将Json数据中的code(err或code)、msg(msg或message)和data放入Map
	 * 
	 * @param jsonString
	 */
	public static Map bindDataToMap(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			Map outMap = new HashMap();

			String code = "";
			try {
				// "err" is tried first and "code" only if err is missing or empty. Example:
				// {"code":0,"message":"ok","data":{}} gives code "0", msg "ok", data "{}".
				code = jsonObject.getString("err");
			} catch (Exception ex) {
				code = "";
			}
			if (StringUtils.isNull(code)) {
				try {
					code = jsonObject.getString("code");
				} catch (Exception ex) {
					code = "";
				}
			}
			outMap.put("code", code);
			String msg = "";
			try {
				msg = jsonObject.getString("msg");
			} catch (Exception ex) {
				msg = "";
			}
			if (StringUtils.isNull(msg)) {
				try {
					msg = jsonObject.getString("message");
				} catch (Exception ex) {
					msg = "";
				}
			}
			outMap.put("msg", msg);
			// A missing "data" key throws here, and the whole method then returns null.
			String data = jsonObject.getString("data");
			outMap.put("data", data);

			return outMap;

		} catch (Exception ex) {
			LogDebugger.exception(ex.getMessage());
			return null;
		}
	}

}
