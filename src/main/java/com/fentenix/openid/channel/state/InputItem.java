/*
 * Holds the state of one input row: title, message, hint, icon and flags. Done only turns on,
 * through markDone, and enable only turns on. clearMode moves mode from 1 to 0, and none of these
 * can be turned back here.
 */
package com.fentenix.openid.channel.state;

import android.graphics.drawable.Drawable;

public final class InputItem {
	private String title;
	/**
	 * Message and hint start out as empty text rather than null.
	 */
	private String message = "";
	private Drawable icon;
	private boolean checked = false;
	private boolean enable = true;
	private String hint ="";
	private boolean done = false;
	private int mode = 1;
	private boolean visible = true;
	private String tag;

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getMessage() {
		return this.message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final boolean isChecked() {
		return this.checked;
	}

	public final String getHint() {
		return this.hint;
	}

	public final boolean isDone() {
		return this.done;
	}

	public final void markDone() {
		this.done = true;
	}
	
	public final void enable() {
		this.enable = true;
	}

	public final String getTag() {
		return this.tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final Drawable getIcon() {
		return this.icon;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final int getMode() {
		return this.mode;
	}

	public final void clearMode() {
		this.mode = 0;
	}
}
