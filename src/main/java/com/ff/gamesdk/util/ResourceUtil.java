/*
 * Looks up resource ids by name and type in the running app's own package, so the library's
 * resources must be merged into the host app under these exact names. Each typed getter fixes the
 * type string passed to Resources.getIdentifier.
 */
package com.ff.gamesdk.util;

import android.content.Context;

/**
 * 按名称查找资源id，找不到时返回0
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getDimenId(Context context, String name) {
		return getIdentifier(context, name, "dimen");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// The lookup happens at run time, not at compile time, so a renamed resource gives 0
		// instead of a build error.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
