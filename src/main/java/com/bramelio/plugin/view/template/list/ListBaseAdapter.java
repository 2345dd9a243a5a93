/*
 * Base for DataSources. It holds the context and the raw data for subclasses, which cast data to
 * whatever they need.
 */
package com.bramelio.plugin.view.template.list;

import android.content.Context;

import com.bramelio.plugin.view.template.source.DataSource;

/**
 * A DataSource over the data that it is given, building its rows in the context.
 */
public abstract class ListBaseAdapter implements DataSource {
	protected Context context;
	protected Object data;

	public ListBaseAdapter(Context context, Object data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so row 3 has id 3.
		return i;
	}
}
