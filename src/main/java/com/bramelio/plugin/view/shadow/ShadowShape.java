/*
 * The shape choices for ShadowView; setShape ignores the value it is given.
 */
package com.bramelio.plugin.view.shadow;

/**
 * The outline that a ShadowView's shadow takes.
 */
public enum ShadowShape {
	rect
}
