/*
 * Ordered, index-addressed collection of PayItem rows whose get casts each stored element back to
 * PayItem.
 */
package com.bramelio.plugin.view.template.items;

import com.bramelio.plugin.view.template.source.DataRow;

import java.util.ArrayList;

public final class PayItemList implements DataRow {

	private ArrayList items = new ArrayList();

	public final PayItem get(int i) {
		return ((PayItem) items.get(i));
	}

	public final void add(PayItem payitem) {
		// PayMethodUI adds null for each unavailable method, and skipping it keeps indices dense.
		if (payitem == null) {
			return;
		}
		items.add(payitem);
	}

	public final int size() {
		return items.size();
	}
}
