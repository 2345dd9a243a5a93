/*
 * Builds channel rows from a PayItemList. Each row is a ChannelItemView inside a LinearLayout
 * whose height is a fixed share of the screen, with equal side margins. All rows share one click
 * listener. buildLayout stacks itemCount rows vertically. getView builds a fresh row on every call
 * and does not use convertView.
 */
package com.bramelio.plugin.view.template.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bramelio.plugin.view.ChannelItemView;
import com.bramelio.plugin.view.util.DimenHelper;
import com.bramelio.plugin.view.template.items.PayItemList;
import com.bramelio.plugin.view.template.source.DataRow;

/**
 App渠道项
 */
public final class ViewListAdapter extends ListBaseAdapter {
	private View.OnClickListener clickListener = null;
	private int itemHeight, itemCount = 0, position = 0;
	private DimenHelper helper = DimenHelper.getInstance();

	public ViewListAdapter(Context context, PayItemList data, View.OnClickListener clickListener){
		super(context, data);
		itemCount = data.size();
		this.clickListener = clickListener;
		// Row height is 7% of the screen height, truncated: a 1920 px screen gives 134.4, stored
		// as 134.
		itemHeight = (int) (helper.getScreenHeight() * 0.07);
	}

	public LinearLayout buildLayout(){
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL); // 设为垂直线性
		
		// itemCount is set once in the constructor, so the loop uses the list size from that
		// moment.
		for (int i = 0; i < itemCount; i++) {
			ViewGroup item = createItemView(i);
			linearLayout.addView(item);
		}
		return linearLayout;
	}

	private ViewGroup createItemView(int position){
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		ChannelItemView channelItem = new ChannelItemView(context, ((PayItemList)data).get(position));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The same left and right margins are applied to each channel item inside its row.
		params.setMargins(helper.getDp(20), 0, helper.getDp(20), 0);
		channelItem.setOnClickListener(this.clickListener);
		linearLayout.addView(channelItem, params);
		return linearLayout;
	}

	@Override
	public View getView(int position, View convertView) {
        return createItemView(position);
	}

	@Override
	public int getCount() {
		return ((PayItemList)data).size();
	}

	@Override
	public DataRow getItem(int position) {
		return ((PayItemList)data).get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is position × itemCount + position + 1: with 3 items, position 2 gives 2×3+3 = 9.
		return position * itemCount + (position + 1);
	}

}
