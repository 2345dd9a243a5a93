/*
 * Holds a row's title and value TextViews, stored as the row's tag.
 */
package com.bramelio.plugin.view.template.list;

import android.widget.TextView;

/**
 支付信息详情项
 */
final class ItemHolder{
 	TextView titleView, valueView;

	ItemHolder(InfoListAdapter adapter) {
	}
}
