/*
 * A list row holding one payment method's icon, display name and code, readable only through
 * getters, plus the list it was created for.
 */
package com.bramelio.plugin.view.template.items;

import android.graphics.drawable.Drawable;

import com.bramelio.plugin.view.template.source.DataRow;

public final class PayItem implements DataRow {
	private Drawable icon = null;
	private String name = null;
	private String code = null;
	/**
	 * Package-private back reference; the constructor stores it but does not add this item to that
	 * list.
	 */
	final PayItemList list;

	public PayItem(PayItemList list, Drawable icon, String name, String code)
	{
		super();
		this.list = list;
		this.icon = icon;
		this.name = name;
		this.code = code;
	}

	public final String getCode() {
		return code;
	}

	public final Drawable getIcon() {
		return icon;
	}

	public final String getName() {
		return name;
	}
}
