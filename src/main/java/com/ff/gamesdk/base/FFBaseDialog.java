/*
 * A base dialog that owns a separate wait dialog and a main-looper Handler for showing and hiding
 * it. The constructor builds the wait dialog from ff_bar_layout, sendMessage posts SHOW_PROGRESS
 * or REMOVE_PROGRESS from any thread, and other codes reach onHandleMessage. onCreate and dismiss
 * call FFSDK.setMIShow with false and true around the dialog's life, and initWH or initWrapWH size
 * the window from FFSDK.layoutW and layoutH.
 */
package com.ff.gamesdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;

public abstract class FFBaseDialog extends Dialog {
	
	
	protected void onHandleMessage(Message msg) {
		
	}

	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 1;

	protected LayoutInflater factory;
	protected Dialog mProgressDialog;
	
	protected boolean processingFlag = false;
	protected String waitStr = "";

    public final void sendMessage(int msg) {
		mHandler.sendMessage(mHandler.obtainMessage(msg));
	}

	public final void sendMessage(int msg, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(msg, obj));
	}
	
	public final void sendMessageDelayed(int msg, long delayTime) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), delayTime);
	}

	protected final void removeMessages(int msg) {
		mHandler.removeMessages(msg);
	}
	
	/**
	 * Bound to the main Looper, so messages sent from worker threads still touch the dialogs on
	 * the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SHOW_PROGRESS:
					try {
						if (mProgressDialog != null) {
							mProgressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case REMOVE_PROGRESS:
					try {
						processingFlag = false;
						// Removing queued SHOW_PROGRESS keeps a delayed show from appearing after
						// the work is done.
						mHandler.removeMessages(SHOW_PROGRESS);
						if (mProgressDialog != null) {
							// hide keeps the wait dialog for reuse; it is dismissed only in
							// onStop.
							mProgressDialog.hide();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					onHandleMessage(msg);
					break;
			}
		}
	};
	
	/**
	 * The wait dialog is built once here and is not cancelable, so the user cannot close it with
	 * Back.
	 */
	protected FFBaseDialog(Context context, int theme) {
		super(context, theme);
		
		factory = LayoutInflater.from(context);
		waitStr = context.getString(ResourceUtil.getStringId(context, "ff_string_wait"));
				
		mProgressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "ff_style_dialog_wait"));
		mProgressDialog.setContentView(ResourceUtil.getLayoutId(context, "ff_bar_layout"));
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		FFSDK.setMIShow(false);
	}
	
	/**
	 * Sets a fixed width and height; when both FFSDK sizes are still 200, initLayoutWH is called
	 * before they are read.
	 */
	protected void initWH(Context context) {
		
		if(FFSDK.layoutW == 200 && FFSDK.layoutH == 200){
			FFSDK.initLayoutWH(context);
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = FFSDK.layoutW;
		lp.height = FFSDK.layoutH;
		LogDebugger.info("initWH", "w " + FFSDK.layoutW + "h " + FFSDK.layoutH);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}
	
	/**
	 * Same width as initWH, but height wraps the content.
	 */
	protected void initWrapWH(Context context) {
		
		if(FFSDK.layoutW == 200 && FFSDK.layoutH == 200){
			FFSDK.initLayoutWH(context);
		}
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = FFSDK.layoutW;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}
	
	protected void onNetworkError() {		
		ToastUtil.showToast(getContext(), ResourceUtil.getStringId(getContext(), "ff_string_networkerrorinfo"), Toast.LENGTH_LONG);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss, pairing with the setMIShow(false) in onCreate.
		FFSDK.setMIShow(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Wrapped so that a failure to dismiss the wait dialog is only printed and the rest of
			// onStop still completes.
			mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
