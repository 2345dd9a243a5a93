/*
 * Singleton that builds a new Placeholder drawable on every getDrawable call, sized from dp, so no
 * view shares another's drawable.
 */
package com.bramelio.plugin.view.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Gives the plug-in's icons. Each is a plain placeholder: a solid rounded shape in the icon's colour, with
 * its word where it is a button.
 */
public final class ResourceLoader {
	private static final ResourceLoader INSTANCE = new ResourceLoader();

	public static ResourceLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * width and height in dp; 0 lets the icon fill the bounds that its view gives it.
	 */
	public Drawable getDrawable(IconId id, int width, int height) {
		// Sizes go through getDp, so 0 dp stays 0 px, which Placeholder turns into no intrinsic
		// size.
		return new Placeholder(id, DimenHelper.getInstance().getDp(width), DimenHelper.getInstance().getDp(height));
	}

	/**
	 * Nothing is held: each icon is made when it is asked for.
	 */
	public void release() {
	}

	private static final class Placeholder extends ShapeDrawable {
		private final String word;
		private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Placeholder(IconId id, int width, int height) {
			// Eight radii, an x and a y for each of the four corners, all 6 px.
			super(new RoundRectShape(new float[] { 6, 6, 6, 6, 6, 6, 6, 6 }, null, null));
			getPaint().setColor(id.color);
			// -1 means no intrinsic size, so the drawable takes whatever bounds its view gives it.
			setIntrinsicWidth(width > 0 ? width : -1);
			setIntrinsicHeight(height > 0 ? height : -1);
			word = id.word;
			wordPaint.setColor(Color.BLACK);
			wordPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (word != null) {
				Rect bounds = getBounds();
				// The text has to fit both ways: 60% of the height, or the width divided by the
				// word's length plus one. BACK's two-character word in 120x60 px bounds gets
				// min(36, 40) = 36.
				wordPaint.setTextSize(Math.min(bounds.height() * 0.6f, bounds.width() / (float) (word.length() + 1)));
				// The baseline is moved by half of ascent plus descent (ascent is negative), which
				// centres the text vertically.
				canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (wordPaint.ascent() + wordPaint.descent()) / 2, wordPaint);
			}
		}
	}
}
