/*
 * Draws a ring-shaped progress indicator at a fixed 40dp square: a white arc for the completed
 * part and a faint grey arc for the rest. setProgress stores the value and requests a redraw.
 * onSizeChanged fits the ring's bounds to the view, and onDraw turns progress/max into an angle.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

final class ArcProgressView extends View implements ProgressIndicator{
    private Paint progressPaint;
    private Paint trackPaint;
    private RectF bounds;

    private int max = 100;
    private int mProgress = 0;

    public ArcProgressView(Context context) {
        super(context);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DisplayUtils.dpToPixel(3.0f, getContext()));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DisplayUtils.dpToPixel(3.0f, getContext()));
        trackPaint.setColor(Color.parseColor("#449E9E9E"));

        bounds = new RectF();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets the ring by 4dp so the 3dp stroke, which is centered on the path, stays inside
        // the view.
        int padding = DisplayUtils.dpToPixel(4.0f, getContext());
        bounds.set(padding, padding, w - padding, h - padding);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angles start at 270 degrees, the top of the circle, and sweep clockwise. Progress 25 of
        // 100 gives 90 degrees, so white runs from the top to the right and grey covers the
        // remaining 270.
        float progressAngle = 360.0f * mProgress / max;
        canvas.drawArc(bounds, 270.0f, progressAngle, false, progressPaint);
        canvas.drawArc(bounds, 270.0f + progressAngle, 360.0f - progressAngle, false, trackPaint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredDp = 40;
        int measuredDimension = DisplayUtils.dpToPixel(desiredDp, getContext());
        // The requested size is ignored; the view always measures 40dp by 40dp.
        setMeasuredDimension(measuredDimension, measuredDimension);
    }

    @Override public void setMax(int max) {
        // No redraw is requested; the new max shows at the next setProgress or redraw.
        this.max = max;
    }

    @Override public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }
}
