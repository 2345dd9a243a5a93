/*
 * Does the same as the oval shadow, but draws two offset black rectangles with integer bounds.
 * layout shifts the given box by the top and bottom offsets and sets each paint's alpha and blur.
 * onDraw paints the bottom rectangle first and then the top one. Call layout before onDraw, since
 * until then both Rects are empty.
 */
package com.bramelio.plugin.view.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.bramelio.plugin.view.effect.ShadowConfig;

/**
  阴影矩形
 */
public final class RectShadow implements Shadow {
    private Rect topBounds;
    private Rect bottomBounds;
    private ShapeDrawable topShadow = new ShapeDrawable(new RectShape());
    private ShapeDrawable bottomShadow = new ShapeDrawable(new RectShape());

    public RectShadow() {
        topBounds = new Rect();
        bottomBounds = new Rect();
    }

    @Override
    public final void layout(ShadowConfig config, int left, int top, int right, int bottom) {
        topBounds.left = left;
        // The cast truncates toward zero, so fractional offsets are lost: top 10 with offset -2.7
        // gives 7.3, stored as 7.
        topBounds.top = (int)(top + config.topOffset);
        topBounds.right = right;
        topBounds.bottom = (int)(bottom + config.topOffset);
        bottomBounds.left = left;
        bottomBounds.top = (int)(top + config.bottomOffset);
        bottomBounds.right = right;
        bottomBounds.bottom = (int)(bottom + config.bottomOffset);
        // Black with the configured alpha; the RGB part is fixed at zero.
        topShadow.getPaint().setColor(Color.argb(config.alphaTop, 0, 0, 0));
        // Zero or negative blur clears a filter left by an earlier call instead of keeping it.
        if(0.0F < config.topBlur) {
            topShadow.getPaint().setMaskFilter(new BlurMaskFilter(config.topBlur, BlurMaskFilter.Blur.NORMAL));
        } else {
            topShadow.getPaint().setMaskFilter(null);
        }

        bottomShadow.getPaint().setColor(Color.argb(config.alphaBottom, 0, 0, 0));
        if(0.0F < config.bottomBlur) {
            bottomShadow.getPaint().setMaskFilter(new BlurMaskFilter(config.bottomBlur, BlurMaskFilter.Blur.NORMAL));
        } else {
            bottomShadow.getPaint().setMaskFilter(null);
        }

    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The order sets the stacking: the top rectangle is drawn last and covers the overlap.
        canvas.drawRect(bottomBounds, bottomShadow.getPaint());
        canvas.drawRect(topBounds, topShadow.getPaint());
    }
}
