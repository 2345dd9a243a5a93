/*
 * Holds each depth's shadow parameters in dp; config turns them into pixels whenever it is called.
 */
package com.bramelio.plugin.view.shadow;

import com.bramelio.plugin.view.effect.ShadowConfig;
import com.bramelio.plugin.view.util.DimenHelper;

/**
 * How high a ShadowView stands over its background, in dp: the offsets and blurs of its shadow's two layers.
 */
public enum ShadowDepth {
	z_depth2(1, 3, 2, 4, 30, 60);

	private final int topOffset, bottomOffset, topBlur, bottomBlur, alphaTop, alphaBottom;

	ShadowDepth(int topOffset, int bottomOffset, int topBlur, int bottomBlur, int alphaTop, int alphaBottom) {
		this.topOffset = topOffset;
		this.bottomOffset = bottomOffset;
		this.topBlur = topBlur;
		this.bottomBlur = bottomBlur;
		this.alphaTop = alphaTop;
		this.alphaBottom = alphaBottom;
	}

	ShadowConfig config() {
		DimenHelper dimen = DimenHelper.getInstance();
		// Offsets and blurs go through getDp, while alphas stay as they are. At density 2,
		// z_depth2 gives offsets of 2 and 6 px, blurs of 4 and 8 px, and alphas of 30 and 60.
		return new ShadowConfig(dimen.getDp(topOffset), dimen.getDp(bottomOffset), dimen.getDp(topBlur),
				dimen.getDp(bottomBlur), alphaTop, alphaBottom);
	}
}
