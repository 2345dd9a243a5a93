/*
 * Handles the page's JavaScript window events for FFWebDialog. A page's window.close dismisses the
 * dialog, confirm opens a native AlertDialog, and alert becomes a toast. Every JsResult is settled
 * on each path, so the page script is never left waiting.
 */
package com.ff.gamesdk.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;

class MyWebChromeClient extends WebChromeClient {
	final FFWebDialog webDialog;

	MyWebChromeClient(FFWebDialog webDialog) {
		this.webDialog = webDialog;
	}

	@Override
	public void onCloseWindow(WebView view) {
		// Posts MESSAGE_DISMISS, which onHandleMessage only acts on while hasShowDialog is true.
		webDialog.sendMessage(webDialog.MESSAGE_DISMISS);

	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(ResourceUtil.getStringId(webDialog.act,"ff_string_pls_confirm"))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
			.setNeutralButton(android.R.string.cancel,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				result.cancel();
			}
		});
		builder.show();
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if(message!=null) {
			ToastUtil.showToast(webDialog.act, message);
		}
		result.cancel();
		return true;
	}
}
