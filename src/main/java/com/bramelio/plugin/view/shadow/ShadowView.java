/*
 * Wraps its content in padding and draws a RectShadow behind it. Callers set the depth and edge,
 * then call initShadow, which fixes the depth's pixel config, and applyShadow, which sets the
 * padding. Without initShadow nothing is drawn.
 */
package com.bramelio.plugin.view.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.bramelio.plugin.view.effect.ShadowConfig;
import com.bramelio.plugin.view.util.DimenHelper;

/**
 * A frame that draws a shadow of its shape and depth under its content, leaving its edge around it.
 */
public final class ShadowView extends FrameLayout {
	private ShadowDepth depth = ShadowDepth.z_depth2;
	private ShadowEdge edge = ShadowEdge.z_depth2;
	private Shadow shadow;
	private ShadowConfig config;

	public ShadowView(Context context) {
		super(context);
	}

	/** The shadow is a rectangle's, the one shape there is. */
	public void setShape(ShadowShape shape) {
	}

	public void setDepth(ShadowDepth depth) {
		this.depth = depth;
	}

	public void setEdge(ShadowEdge edge) {
		this.edge = edge;
	}

	/**
	 * The config is taken here, so a later setDepth has no effect until initShadow runs again.
	 */
	public void initShadow() {
		shadow = new RectShadow();
		config = depth.config();
	}

	/**
	 * Blur needs the software layer.
	 */
	public void applyShadow() {
		int padding = DimenHelper.getInstance().getDp(edge.dp);
		setPadding(padding, padding, padding, padding);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (shadow != null) {
			// The shadow gets the box inside the padding; a 200x100 px frame with 8 px padding
			// passes 8, 8, 192, 92.
			shadow.layout(config, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painted before the children, so the content covers it.
		if (shadow != null) {
			shadow.onDraw(canvas);
		}
		super.dispatchDraw(canvas);
	}
}
