/*
 * Immutable shadow settings in pixels. ShadowDepth.config builds them and Shadow.layout receives
 * them, and each layer keeps its own offset, blur and alpha.
 */
package com.bramelio.plugin.view.effect;

/**
 * How a shadow falls: the offsets (px, downwards) of its top and bottom layer, their blur radii (px) and their
 * alpha (0-255).
 */
public final class ShadowConfig {
	public final float topOffset;
	public final float bottomOffset;
	public final float topBlur;
	public final float bottomBlur;
	public final int alphaTop;
	public final int alphaBottom;

	public ShadowConfig(float topOffset, float bottomOffset, float topBlur, float bottomBlur, int alphaTop,
			int alphaBottom) {
		this.topOffset = topOffset;
		this.bottomOffset = bottomOffset;
		this.topBlur = topBlur;
		this.bottomBlur = bottomBlur;
		this.alphaTop = alphaTop;
		this.alphaBottom = alphaBottom;
	}
}
