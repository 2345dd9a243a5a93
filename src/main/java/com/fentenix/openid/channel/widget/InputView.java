/*
 * Builds one form row from an InputItem: the constructor inflates the layout and finds the five
 * child views, then init copies the item's fields onto them and hooks up the listener. setIconMode
 * and setTip change the icon and the tip line later, and the getters hand out the child views so
 * callers can adjust them directly.
 */
package com.fentenix.openid.channel.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.util.InputEvents;
import com.fentenix.openid.channel.util.ResourceHelper;

/**
 * An input panel (layout ipay_openid_input_view): a label, the text field, an action link (shown
 * when the item is done, with the item's tag as its text), an icon and a tip line below. The
 * item's title is the label, its message the field's hint; an item that is not visible is shown
 * read-only. The icon's mode is its tag: 1 clears the field, 0 asks for help.
 */
public class InputView extends LinearLayout {

	/**
	 * Holds the shared TextKeyListener instance; it is protected, so subclasses can read or
	 * replace it.
	 */
	protected KeyListener keyListener = TextKeyListener.getInstance();

	private TextView labelView;
	private EditText editText;
	private TextView actionView;
	private ImageView iconView;
	private TextView tipView;

	public InputView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// The layout is inflated into this view itself, so the lookups below must come after it; a
		// name missing from the host's resources gives id 0 and a null view.
		LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "ipay_openid_input_view"), this);
		labelView = (TextView) findViewById(ResourceHelper.getId(context, "input_label"));
		editText = (EditText) findViewById(ResourceHelper.getId(context, "input_edit"));
		actionView = (TextView) findViewById(ResourceHelper.getId(context, "input_action"));
		iconView = (ImageView) findViewById(ResourceHelper.getId(context, "input_icon"));
		tipView = (TextView) findViewById(ResourceHelper.getId(context, "input_tip"));
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the field this way fires the text watcher added in init, so the
				// listener hears about it like any other edit.
				editText.setText("");
			}
		});
	}

	public InputView(Context context, InputItem item, InputEvents.ActionListener listener) {
		this(context);
		init(item, listener);
	}

	protected final void init(InputItem item, final InputEvents.ActionListener listener) {
		labelView.setText(item.getTitle());
		editText.setHint(item.getMessage());
		// A disabled field keeps its text but cannot be edited.
		editText.setEnabled(item.isVisible());
		actionView.setText(item.getTag());
		// GONE rather than INVISIBLE, so a hidden action link takes no space in the row.
		actionView.setVisibility(item.isDone() ? View.VISIBLE : View.GONE);
		setIconMode(item.getMode());
		// Each call adds a new watcher and keeps the earlier ones; with a null listener, changes
		// in the field are reported to no one.
		if (listener != null) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					listener.onInputChanged();
				}
			});
		}
	}

	public final void setIconMode(int mode) {
		iconView.setTag(mode);
		iconView.setImageDrawable(ResourceHelper.getDrawable(getContext(),
				mode == 1 ? "ipay_openid_icon_clear" : "ipay_openid_icon_help"));
		iconView.setVisibility(View.VISIBLE);
	}

	public final void setTip(String tip) {
		tipView.setText(tip);
		// Both null and "" hide the tip line, so setTip(null) clears it.
		tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
	}

	public final EditText getEditText() {
		return editText;
	}

	public final TextView getLabel() {
		return labelView;
	}

	public final TextView getActionView() {
		return actionView;
	}

	public final ImageView getIconView() {
		return iconView;
	}
}
