/*
 * Draws a soft shadow as two black ovals stacked with a vertical offset between them. layout
 * copies one rectangle into two bounds, each shifted by its own offset from config, and sets each
 * paint's alpha and optional blur. onDraw then paints the bottom oval and the top one over it.
 * layout must run before onDraw, or both bounds are still the zero-size rectangles made in the
 * constructor.
 */
package com.bramelio.plugin.view.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.bramelio.plugin.view.effect.ShadowConfig;

/**
  阴影曲线
 */
public final class OvalShadow implements Shadow {
    private RectF topBounds;
    private RectF bottomBounds;
    /**
     * Only the paint of each ShapeDrawable is used; the oval itself comes from canvas.drawOval.
     */
    private ShapeDrawable topShadow = new ShapeDrawable(new OvalShape());
    private ShapeDrawable bottomShadow = new ShapeDrawable(new OvalShape());

    public OvalShadow() {
        topBounds = new RectF();
        bottomBounds = new RectF();
    }

    @Override
    public final void layout(ShadowConfig config, int left, int top, int right, int bottom) {
        topBounds.left = left;
        // Both edges get the same offset, so the height is kept: top 10, bottom 50 and topOffset 4
        // give 14 to 54.
        topBounds.top = top + config.topOffset;
        topBounds.right = right;
        topBounds.bottom = bottom + config.topOffset;
        bottomBounds.left = left;
        bottomBounds.top = top + config.bottomOffset;
        bottomBounds.right = right;
        bottomBounds.bottom = bottom + config.bottomOffset;
        // The colour is always black; only its alpha (0 to 255 for Color.argb) comes from config.
        topShadow.getPaint().setColor(Color.argb(config.alphaTop, 0, 0, 0));
        // A blur is set only for a positive radius; otherwise any filter from an earlier layout
        // call is cleared.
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
        // The bottom oval is drawn first so the top one is painted over it.
        canvas.drawOval(bottomBounds, bottomShadow.getPaint());
        canvas.drawOval(topBounds, topShadow.getPaint());
    }
}
