/*
 * A plain ListView that uses the given activity as its context.
 */
package com.bramelio.plugin.view.template.layout;

import android.app.Activity;
import android.widget.ListView;

/**
 * The list of the cashier's channel tiles; PayMethodUI sets it up.
 */
public final class PayAgentListView extends ListView {

	public PayAgentListView(PayMethodUI ui, Activity activity) {
		super(activity);
	}
}
