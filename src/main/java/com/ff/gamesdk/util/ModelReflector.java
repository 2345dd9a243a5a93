/*
 * Sets a model's string property by name through reflection, using only public setters that take
 * one String.
 */
package com.ff.gamesdk.util;

import java.lang.reflect.Method;

public class ModelReflector {

	/**
	 * 通过set<Key>(String)设置model的属性；没有该setter时忽略
	 */
	public static void setProperty(Object object, String key, String value) {
		try {
			Method setter = object.getClass().getMethod(
					"set" + key.substring(0, 1).toUpperCase() + key.substring(1), String.class);
			setter.invoke(object, value);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
	}
}
