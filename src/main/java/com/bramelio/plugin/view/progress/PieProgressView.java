/*
 * Draws a pie-style progress indicator at a fixed 40dp square: a white wedge growing clockwise
 * from the top, inside a white 2dp circle outline. setProgress stores the value and requests a
 * redraw. onSizeChanged sets the wedge bounds, and onDraw derives the angle from progress/max.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class PieProgressView extends View implements ProgressIndicator {
    private Paint arcPaint;
    private Paint circlePaint;
    private RectF bounds;

    private int max = 100;
    private int mProgress = 0;

    public PieProgressView(Context context) {
        super(context);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arcPaint.setStrokeWidth(DisplayUtils.dpToPixel(0.1f, getContext()));
        arcPaint.setColor(Color.WHITE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(DisplayUtils.dpToPixel(2.0f, getContext()));
        circlePaint.setColor(Color.WHITE);
        bounds = new RectF();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int padding = DisplayUtils.dpToPixel(4.0f, getContext());
        bounds.set(padding, padding, w - padding, h - padding);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progressAngle = 360.0f * mProgress / max;
        // Passing useCenter as true joins the arc to the center, which makes a filled wedge.
        // Progress 50 of 100 sweeps 180 degrees from the top and fills the right half.
        canvas.drawArc(bounds, 270.0f, progressAngle, true, arcPaint);

        int padding = DisplayUtils.dpToPixel(4.0f, getContext());
        // The outline uses the same 4dp inset as bounds. Its radius comes from the width alone,
        // which matches the wedge because onMeasure makes the view square.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - padding, circlePaint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredDp = 40;
        int measuredDimension = DisplayUtils.dpToPixel(desiredDp, getContext());
        setMeasuredDimension(measuredDimension, measuredDimension);
    }

    @Override public void setMax(int max) {
        // No redraw is requested here; the new max is used at the next draw.
        this.max = max;
    }

    @Override public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }
}
