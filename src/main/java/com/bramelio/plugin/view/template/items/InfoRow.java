/*
 * Immutable title and value pair for one row of the order details; both are kept as given, null
 * included.
 */
package com.bramelio.plugin.view.template.items;

import com.bramelio.plugin.view.template.source.DataRow;

/**
 * One line of the order's details: a title and its value.
 */
public final class InfoRow implements DataRow {
	private final String title;
	private final String value;

	public InfoRow(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public final String getTitle() {
		return title;
	}

	public final String getValue() {
		return value;
	}
}
