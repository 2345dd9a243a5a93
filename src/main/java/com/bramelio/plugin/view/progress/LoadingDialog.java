/*
 * Builds a modal waiting dialog entirely in code: a centred vertical box holding the arc view
 * above one white line of text. setLoadingMsg changes that text, normally before show.
 */
package com.bramelio.plugin.view.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plug-in's waiting dialog: a ring over its message, on a dark box.
 */
public final class LoadingDialog extends Dialog {
	private final TextView message;

	public LoadingDialog(Context context) {
		super(context);
		// Called before setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The user can't dismiss it, so the owning screen has to call dismiss itself.
		setCancelable(false);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int padding = DisplayUtils.dpToPixel(16, context);
		box.setPadding(padding, padding, padding, padding);
		box.setBackgroundColor(Color.parseColor("#CC000000"));
		ArcProgressView ring = new ArcProgressView(context);
		ring.setMax(100);
		// Fixed at a quarter of the ring; nothing here moves it on.
		ring.setProgress(25);
		message = new TextView(context);
		message.setTextColor(Color.WHITE);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The gap above the text is half the box padding; at density 2, 16 dp is 32 px of padding
		// and 16 px of gap.
		message.setPadding(0, padding / 2, 0, 0);
		box.addView(ring);
		box.addView(message);
		setContentView(box);
		// A transparent window, so only the dark box shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setLoadingMsg(String msg) {
		message.setText(msg);
	}
}
