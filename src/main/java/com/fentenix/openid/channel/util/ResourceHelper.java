/*
 * Resolves the library's resource names at run time through the host's Resources, so no compiled R
 * class is needed; each typed getter fixes the resource type, and the value getters then load the
 * resource behind the id.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the library's resources by name in the host app's package.
 */
public final class ResourceHelper {
	private static int getIdentifier(Context context, String name, String type) {
		// Android returns 0 when the package has no resource of that name and type, so a missing
		// name shows up as id 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static String getString(Context context, String name) {
		// An id of 0 from a missing name makes this load throw Resources.NotFoundException;
		// getColor and getDrawable behave the same way.
		return context.getString(getStringId(context, name));
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getColorId(context, name));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getIdentifier(context, name, "drawable"));
	}
}
