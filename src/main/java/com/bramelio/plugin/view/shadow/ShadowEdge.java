/*
 * Padding for each depth, read by ShadowView.applyShadow.
 */
package com.bramelio.plugin.view.shadow;

/**
 * The room, in dp, that a ShadowView leaves around its content for the shadow of that depth.
 */
public enum ShadowEdge {
	/**
	 * 4 dp, which is 8 px per side at density 2.
	 */
	z_depth2(4);

	final int dp;

	ShadowEdge(int dp) {
		this.dp = dp;
	}
}
