/*
 * Singleton over the system display metrics, which are read once when the class loads.
 */
package com.bramelio.plugin.view.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size and dp to pixels.
 */
public final class DimenHelper {
	private static final DimenHelper INSTANCE = new DimenHelper();
	private final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static DimenHelper getInstance() {
		return INSTANCE;
	}

	public int getDp(int dp) {
		// For example, 3 dp at density 2.75 is round(8.25) = 8 px.
		return Math.round(dp * metrics.density);
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}
}
