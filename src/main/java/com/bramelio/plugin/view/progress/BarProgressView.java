/*
 * Draws a horizontal progress bar: a white rounded outline with a white rounded fill whose width
 * follows progress/max. The fill rectangle is kept in progressRect and rebuilt by setProgress,
 * which onSizeChanged also calls. As a result, onDraw only paints the two stored rectangles.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 线性进度条
 */
final class BarProgressView extends View implements ProgressIndicator{

    private Paint trackPaint;
    private Paint fillPaint;
    private RectF bounds;
    private RectF progressRect;

    private float padding;
    private float cornerRadius;

    private int max = 100;
    private int mProgress = 0;

    public BarProgressView(Context context) {
        super(context);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DisplayUtils.dpToPixel(2.0f, getContext()));
        trackPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        // The fill is inset by 5dp, more than the outline's 2dp, so a gap shows between fill and
        // outline.
        padding = DisplayUtils.dpToPixel(5.0f, getContext());
        // getWidth() is still 0 here, so this rect only becomes meaningful once the view is laid
        // out (onSizeChanged) or setProgress runs.
        progressRect = new RectF(padding, padding, padding + (getWidth() - 2 * padding) * mProgress / max, getHeight() - padding);
        cornerRadius = DisplayUtils.dpToPixel(10.0f, getContext());
        bounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This local 2dp inset applies to the outline only; it shadows the 5dp padding field that
        // the fill uses.
        int padding = DisplayUtils.dpToPixel(2.0f, getContext());
        bounds.set(padding, padding, w - padding, h - padding);
        // Calls setProgress with the current value only to refit the fill to the new width and
        // height.
        setProgress(mProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outline is drawn first so the fill sits on top; both use a 10dp corner radius.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minWidth = DisplayUtils.dpToPixel(100.0f, getContext());
        int preferredHeight = DisplayUtils.dpToPixel(20.0f, getContext());
        // The measure specs are ignored; the bar always measures 100dp wide and 20dp tall.
        setMeasuredDimension(minWidth, preferredHeight);
    }

    @Override
    public void setMax(int max) {
        // Does not rebuild progressRect, so a new max takes effect at the next setProgress or
        // resize.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.mProgress = progress;

        // The fill is recomputed here, from the current width, and again on each resize. With width
        // 300px, padding 10px and progress 50 of 100, the right edge is 10 + (300 - 2 * 10) * 50 /
        // 100 = 150px.
        progressRect.set(padding, padding, padding + (getWidth() - 2 * padding) * mProgress / max, getHeight() - padding);
        invalidate();
    }
}
