/*
 * Builds a loading dialog that cannot be cancelled by back or by an outside touch, using a custom
 * style. setMessage only stores the text. Each show replaces the content with its own layout after
 * the dialog is shown, then fills in the message line and a fixed title. Exceptions from showing
 * or dismissing are printed instead of thrown.
 */
package com.fentenix.openid.channel.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentenix.openid.channel.util.ResourceHelper;

/**
 * 加载对话框
 */
public final class LoadingDialog extends ProgressDialog {

	/** 提示信息 */
	String message;

	/**
	 * 构造方法
	 * @param context，上下文
	 */
	public LoadingDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "fentenix_prompt_dialog"));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示信息
	 * @param message，提示信息
	 */
	public final void setMessage(CharSequence message) {
		// Only stores the text and does not pass it to ProgressDialog. It appears at the next
		// show, which reads it.
		this.message = message.toString();
	}

	/**
	 * 对话框消失
	 */
	public final void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话框显示方法
	 */
	public final void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The content is set after super.show, so the custom layout replaces the default progress
		// view on every show.
		setContentView(ResourceHelper.getLayoutId(getContext(), "ipay_openid_loading_dialog"));

		TextView tv = (TextView) findViewById(ResourceHelper.getId(getContext(), "dialog_msg"));
		// A null or empty message falls back to the checking string; the title line always shows
		// that same string.
		tv.setText(TextUtils.isEmpty(this.message) ? ResourceHelper.getString(getContext(),
				"ipay_openid_isChecking") : this.message);

		TextView tv_title = (TextView) findViewById(ResourceHelper.getId(getContext(),
				"dialog_msg_title"));
		tv_title.setText(ResourceHelper.getString(getContext(), "ipay_openid_isChecking"));
	}
}
