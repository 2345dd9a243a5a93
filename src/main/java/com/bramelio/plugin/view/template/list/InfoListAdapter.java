/*
 * Shows a list of InfoRow title/value pairs in two ways. buildLayout builds every row up front
 * into one vertical LinearLayout. getView builds or reuses one row at a time for a list. In both,
 * the row at index 2 holds its value in a vertical wrapper so the text can wrap. The other rows
 * show a single right-aligned line cut off with an ellipsis.
 */
package com.bramelio.plugin.view.template.list;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.view.util.DimenHelper;
import com.bramelio.plugin.view.template.items.InfoRow;
import com.bramelio.plugin.view.template.source.DataRow;

import java.util.ArrayList;

/**
  信息绑定
 */
public final class InfoListAdapter extends ListBaseAdapter {
	private DimenHelper helper = null;
	
	public InfoListAdapter(Context context, ArrayList items) {
		super(context, items);
		// The helper instance is kept and used for every padding and margin below.
		helper = DimenHelper.getInstance();
	}
	
	public LinearLayout buildLayout(){

		LinearLayout linearLayout = new LinearLayout(context);
		// 设为垂直排列
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Each element of data must be an InfoRow, or the cast at the end of the loop throws
		// ClassCastException.
		for (int i = 0; i < ((ArrayList) data).size(); i++) {

			// 每一行都是水平线性的
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(LinearLayout.HORIZONTAL); // 水平布局方式

			TextView titleText = new TextView(context);
			titleText.setSingleLine();
			titleText.setPadding(0, helper.getDp(6), 0, 0);
			titleText.setTextColor(PluginConfig.color.black);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Here the title wraps its content, and the value takes whatever width is left.
			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// This right margin keeps the title from touching the value text.
			paramsText.rightMargin = helper.getDp(15);
			line.addView(titleText, paramsText);

			TextView valueText = new TextView(context);
			valueText.setPadding(0, helper.getDp(6), 0, 0);
			valueText.setTextColor(PluginConfig.color.black);
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

			// Only index 2, the third row, skips the single-line limit.
			if (i == 2) { // 第三行的值可以多行显示
				LinearLayout.LayoutParams paramsFix = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				valueText.setGravity(Gravity.LEFT);
				// RIGHT on the wrapper pushes the text block to the right edge, while LEFT on the
				// text aligns its wrapped lines.
				layout.setGravity(Gravity.RIGHT);
				LinearLayout.LayoutParams paramslinear = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1.0f);
				layout.addView(valueText, paramsFix);
				line.addView(layout, paramslinear);
			} else {
				valueText.setGravity(Gravity.RIGHT);
				valueText.setSingleLine();
				valueText.setEllipsize(TruncateAt.END);
				// Width 0 with weight 1 fills the rest of the line, and the END ellipsis cuts text
				// that does not fit.
				LinearLayout.LayoutParams paramsFix = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
				line.addView(valueText, paramsFix);// 缺陷 文字过长 显示不全
			}

			InfoRow row = (InfoRow) ((ArrayList) data).get(i);
			titleText.setText(row.getTitle());
			valueText.setText(row.getValue());
			linearLayout.addView(line, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return linearLayout;
	}

	/**
	 * 获取view
	 */
	@Override
	public View getView(int position, View convertView) {
		ItemHolder itemHolder = null;
		// A recycled row is reused only if it has the shape that this position needs (position 2
		// has its value in a wrapper).
		if (null == convertView || (position == 2) == (((ItemHolder) convertView.getTag()).valueView.getParent() == convertView)) {
			itemHolder = new ItemHolder(InfoListAdapter.this);
						
			LinearLayout line = new LinearLayout(context);
			// AbsListView.LayoutParams is used because this row becomes a direct child of the
			// list.
			line.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TextView titleText = new TextView(context);
			titleText.setSingleLine();
			titleText.setPadding(0, helper.getDp(6), 0, 0);
			titleText.setTextColor(PluginConfig.color.black);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// In list rows the title and value split the width 1:2 once the 15 margin is taken
			// off; 300 px left over gives 100 to the title and 200 to the value.
			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			paramsText.rightMargin = helper.getDp(15);
			line.addView(titleText, paramsText);

			TextView valueText = new TextView(context);
			valueText.setPadding(0, helper.getDp(6), 0, 0);
			valueText.setTextColor(PluginConfig.color.black);
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			if (position == 2) {
				LinearLayout.LayoutParams paramsFix = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				valueText.setGravity(Gravity.LEFT);
				layout.setGravity(Gravity.RIGHT);
				// Weight 2 matches the non-wrapped branch, so the value column has the same width
				// in every row.
				LinearLayout.LayoutParams paramslinear = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f);
				layout.addView(valueText, paramsFix);
				line.addView(layout, paramslinear);
			} else {
				valueText.setGravity(Gravity.RIGHT);
				valueText.setSingleLine();
				valueText.setEllipsize(TruncateAt.END);
				LinearLayout.LayoutParams paramsFix = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f);
				line.addView(valueText, paramsFix);// 缺陷 文字过长 显示不全
			}

			itemHolder.titleView = titleText;
			itemHolder.valueView = valueText;
			// The holder is stored as the row's tag so a reused row can find its two TextViews
			// without searching.
			line.setTag(itemHolder);
			convertView = line;
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		// Text is bound on both paths, so a reused row always shows the current position's data.
		InfoRow row = (InfoRow) ((ArrayList) data).get(position);
		itemHolder.titleView.setText(row.getTitle());
		itemHolder.valueView.setText(row.getValue());
		return convertView;
	}

	@Override
	public int getCount() {
		return ((ArrayList) data).size();
	}

	@Override
	public DataRow getItem(int position) {
		// The cast fails unless the element at this position is a DataRow.
		return (DataRow) ((ArrayList) data).get(position);
	}

}
