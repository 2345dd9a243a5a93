/*
 * An ImageView that is clickable and has a red background rounded only at its top corners, with a
 * radius of 6dp taken from DimenHelper.
 */
package com.bramelio.plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import com.bramelio.plugin.view.util.DimenHelper;

public final class RoundedCornerImageView extends ImageView {
    private int cornerRadius = DimenHelper.getInstance().getDp(6);

    public RoundedCornerImageView(Context context) {
        super(context);
        this.setClickable(true);

        // RoundRectShape takes x/y radius pairs clockwise from top-left, so the first four values
        // round the two top corners and the zeros keep the bottom square.
        float[] radiusValues = new float[] { cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, 0, 0, 0, 0 };
        RoundRectShape containerShape = new RoundRectShape(radiusValues, null,
                null);
        ShapeDrawable specificStateShape = new ShapeDrawable(containerShape);
        specificStateShape.getPaint().setColor(Color.RED);
        specificStateShape.getPaint().setAntiAlias(true);
        specificStateShape.getPaint().setFlags(
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        this.setBackgroundDrawable(specificStateShape.getCurrent());
    }
}
