/*
 * Shows a web page inside a dialog and exposes the dialog object itself to the page's JavaScript
 * under the name "ffsdk". Page calls that act on the WebView or the dialog (go back, refresh,
 * close) don't act directly: they pass a message code to sendMessage, and onHandleMessage carries
 * the code out. The static hasShowDialog flag gates the whole path: show sets it, and
 * onHandleMessage drops every code while it is false. MyWebViewClient and MyWebChromeClient keep a
 * reference to this dialog and drive its progress indicator and dismissal through the same codes.
 */
package com.ff.gamesdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.PhoneUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;

public class FFWebDialog extends FFBaseDialog {
	private static final String TAG = "FFWebDialog";
	/**
	 * Static, so every instance shares it. The first show sets it, and while it is true any later
	 * show dismisses instead of showing.
	 */
	public static boolean hasShowDialog = false;
	Activity act;
	WebView mWebView;
	private String url = "";
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;
	ScrollView ff_scroll_web;
	/**
	 * Codes read by onHandleMessage. MESSAGE_DISMISS is also sent by MyWebChromeClient, the back
	 * key and ff_closeWeb.
	 */
	final int MSG_START_LOAD = 200;
	final int MSG_GO_BACK = 201;
	final int MSG_REFRESH = 202;
	final int MESSAGE_DISMISS = 203;
	final int MESSAGE_LOAD_URL = 204;

	@Override
	protected void onHandleMessage(Message msg) {
		// Any code that arrives while the flag is false is dropped, so a close request made before
		// show does nothing.
		if (!hasShowDialog) {
			return;
		}
		switch (msg.what) {
		case MSG_START_LOAD:
			if (mWebView != null) {
				mWebView.loadUrl(url);
			}

			break;
		case MSG_GO_BACK:
			doGoBack();
			break;
		case MSG_REFRESH:
			doRefresh();
			break;
		case MESSAGE_DISMISS:
			// The progress indicator is removed before the dialog goes away.
			sendMessage(REMOVE_PROGRESS);
			dismiss();

			break;
		}
	}

	public FFWebDialog(Activity act, int theme, String url) {
		super(act, theme);
		this.act = act;
		this.url = url;
		// url is kept for the first load in onCreate and for MSG_START_LOAD. A touch outside the
		// dialog cancels it.
		this.setOwnerActivity(act);
		setCanceledOnTouchOutside(true);


	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at runtime through ResourceUtil with act, so
		// act must be set before onCreate runs.
		setContentView(this.getLayoutId("ff_dialog_web"));
		initWH(getContext());
		mWebView = (WebView) this.findViewById(getId("ff_web_show"));

		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		// 充分对WebView进行设置
		WebSettings ws = mWebView.getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setSupportZoom(false);
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setDomStorageEnabled(true);

		// The cache paths are set only when act is present, and they point to "webcache" under the
		// app's files directory.
		if (act != null) {
			String mCachePath = act.getFilesDir().getAbsolutePath()
					+ "/webcache";
			ws.setDatabasePath(mCachePath);
			ws.setAppCachePath(mCachePath);
			ws.setAppCacheEnabled(true);
		}

		// 添加java调用类，网页JS 方法调用
		mWebView.addJavascriptInterface(this, "ffsdk");

		mMyWebViewClient = new MyWebViewClient(this);
		mWebView.setWebViewClient(mMyWebViewClient);

		mMyWebChromeClient = new MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);

		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示小方块
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.loadUrl(url);
		// This can be null if the layout has no such view; MyWebViewClient checks for null before
		// scrolling it.
		ff_scroll_web = (ScrollView) this.findViewById(getId("ff_scroll_web"));

	}

	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			hasShowDialog = true;
			// The flag is set before super.show. If super.show throws, the exception is swallowed
			// and the flag stays true.
			try {
				super.show();
			} catch (Exception e) {
			}
		} else {
			dismiss();
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	protected int getId(String resName) {
		return ResourceUtil.getId(act, resName);
	}

	protected int getLayoutId(String resName) {
		return ResourceUtil.getLayoutId(act, resName);
	}

	protected int getStringId(String resName) {
		return ResourceUtil.getStringId(act, resName);
	}

	protected int getDrawableId(String resName) {
		return ResourceUtil.getDrawableId(act, resName);
	}

	protected int getStyleId(String resName) {
		return ResourceUtil.getStyleId(act, resName);
	}
	protected int getColorId(String resName) {
		return ResourceUtil.getColorId(act, resName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the whole dialog and never steps back through web history; only
		// ff_goBack does that.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage(MESSAGE_DISMISS);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@JavascriptInterface
	public String getPhoneInfo() {
		return PhoneUtils.getPhoneInfo(act);
	}

	@JavascriptInterface
	public boolean getIsAutoLogin() {
		// Defaults to true when nothing has been stored under KEY_IS_AUTO_LOGIN.
		boolean isAutoLogin = SPUtil.getSP(act,"KEY_IS_AUTO_LOGIN",true);
		LogDebugger.println("getIsAutoLogin "+isAutoLogin);
		return isAutoLogin;
	}

	@JavascriptInterface
	public void setIsAutoLogin(boolean isAutoLogin) {
		LogDebugger.println("setIsAutoLogin "+isAutoLogin);
		SPUtil.setSP(act,"KEY_IS_AUTO_LOGIN",isAutoLogin);

	}

	@JavascriptInterface
	public void openBrowser(String url) {
		try {
			// Passes the url to whichever app handles ACTION_VIEW. A missing handler or a bad url
			// is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			act.startActivity(intent);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void openFFWeb(String url) {
		try {

			// Opens the url in FFWebActivity, which gets it under the extra "url".
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void ff_goBack() {
		// JavaScript interface calls run on a WebView thread rather than the UI thread, so the
		// WebView work is handed off as a message.
		sendMessage(MSG_GO_BACK);
	}

	public void doGoBack() {
		// Steps back one page while history exists. On the first page it closes the dialog
		// instead.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			ff_closeWeb();
		}
	}

	@JavascriptInterface
	public void ff_closeWeb() {
		sendMessage(MESSAGE_DISMISS);
	}

	@JavascriptInterface
	public void ff_refresh() {
		sendMessage(MSG_REFRESH);
	}

	public void doRefresh() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	/**
	 * 切换账号
	 */
	@JavascriptInterface
	public void ff_switchAccount() {
		// Unlike the navigation calls, this goes straight to FFSDK without a message.
		FFSDK.ff_switchAccount(act);
	}


    @JavascriptInterface
	public boolean ff_clipboard(String text) {

			// Returns true once the text is set. It returns false if getting the clipboard service
			// or setText throws.
			try {
				ClipboardManager cmb = (ClipboardManager) act
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

	return false;
	}

}
