/*
 * Converts dp to whole pixels for the progress views.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;

final class DisplayUtils {

	/**
	 * Pixels for dp on the context's screen, rounded.
	 */
	static int dpToPixel(float dp, Context context) {
		// For example, 16 dp at density 1.5 gives 24 px, and 1 dp gives round(1.5) = 2.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
