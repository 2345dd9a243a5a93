/*
 * A two-step contract: layout receives the pixel config and the content box, and onDraw paints the
 * shadow afterwards.
 */
package com.bramelio.plugin.view.shadow;

import android.graphics.Canvas;

import com.bramelio.plugin.view.effect.ShadowConfig;

/**
 * A shadow under a box: laid out around the box's bounds, then drawn behind it.
 */
public interface Shadow {
	void layout(ShadowConfig config, int left, int top, int right, int bottom);

	void onDraw(Canvas canvas);
}
