/*
 * Shows a full-screen WebView page and exposes this activity to page scripts under the name
 * "ffsdk". Script calls that must touch the view, such as back and refresh, are posted as handler
 * messages and run later in onHandleMessage. Link clicks either load in the view or go to another
 * app, decided by opensInPlace. The picture flow runs from showPickPic to the gallery or camera,
 * then onActivityResult, then CropImageActivity, then uploadPic, and ends by calling the page's
 * uploadPic function with the uploaded URL. Subclasses set url in initData, because init loads it
 * right after.
 */
package com.ff.gamesdk.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.PhoneUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.pickimg.CropImageActivity;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FFBaseWebActivity extends FFBaseActivity{

	/** 本站（Config.WEB_DOMAIN 及其子域）和 page 的站点在本页打开，其他站点交给浏览器（不带 ffsdk 接口） */
	public static boolean opensInPlace(Uri uri, String page) {
		// String.valueOf keeps a URI with no host, such as a mailto link, from throwing. The host
		// is lowercased before comparing.
		String host = String.valueOf(uri.getHost()).toLowerCase(Locale.ROOT);
		String own = Uri.parse(Config.WEB_DOMAIN).getHost();
		// The leading dot makes subdomains match but not look-alike names. With own host
		// "example.com", "pay.example.com" matches and "myexample.com" does not. The host of the
		// first page (page) also counts as in place.
		return host.equals(own) || host.endsWith("." + own)
				|| host.equalsIgnoreCase(Uri.parse(String.valueOf(page)).getHost());
	}

	
	
	public WebView mWebView;
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;

	/**
	 * Page loaded by init and used as the reference site in opensInPlace. It must be set by
	 * initData at the latest.
	 */
	public String url = "";
	public String title = "";
	/**
	 * Script URL run at every page start when it is not empty. It stays empty unless a subclass
	 * assigns it.
	 */
	String insertJavaScript = "";
	/**
	 * Private message codes, handled in onHandleMessage after the JavaScript thread posts them.
	 */
	final int MSG_START_LOAD = 200;
	final int MSG_GO_BACK = 201;
	final int MSG_REFRESH = 202;
	/**
	 * PICK_IMG_SUCCESS carries the cropped file path in msg.obj. UPLOAD_IMG_SUCCESS carries the
	 * uploaded picture URL.
	 */
	public static final int PICK_IMG_SUCCESS = 10;
	public static final int UPLOAD_IMG_SUCCESS = 11;
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_START_LOAD:
			if(mWebView != null){
				// Reloads the current url. No code in this class sends MSG_START_LOAD.
				mWebView.loadUrl(url);
			}
			break;
		case MSG_GO_BACK:
			doGoBack();
			break;
		case MSG_REFRESH:
			doRefresh();
			break;
		case PICK_IMG_SUCCESS:
			uploadPic((String) msg.obj);
			break;
		case UPLOAD_IMG_SUCCESS:
			String picUrl = (String)msg.obj;
			LogDebugger.println("javascript:uploadPic('" + picUrl + "');");
			if(mWebView != null){
				// The URL is put inside single quotes in a call to a global uploadPic function
				// that the page must define.
				mWebView.loadUrl("javascript:uploadPic('" + picUrl + "');");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		// Paired with setMIShow(true) in onDestroy, so the flag is off only while this page
		// exists.
		FFSDK.setMIShow(false);
		
		// Hardware acceleration is requested only on Ice Cream Sandwich and later.
		if(PhoneUtils.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
			WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mWebView != null){
			try {
				// WebView.onPause is reached by reflection. Any failure is printed and ignored, so
				// the activity pause still finishes.
				mWebView.getClass().getMethod("onPause")
				.invoke(mWebView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same reflective call for resume. Exceptions are printed and ignored.
		try {
			mWebView.getClass().getMethod("onResume")
			.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	@Override
	protected void init() {
		super.init();
		// Runs before the WebView is set up, so subclasses can fill url and title before the load
		// at the end of init.
		initData();

		if(rootView.findViewById(getRId("ff_btn_refresh")) != null){
			// Despite its id, this button opens the picture chooser with aspect kept. It is wired
			// only if the layout contains it.
			rootView.findViewById(getRId("ff_btn_refresh")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ff_popPickPic();
				}
			});
		}
		
		this.mWebView = (WebView) rootView.findViewById(getRId("ff_web_show_url"));

		WebSettings settings = mWebView.getSettings();
		// Passwords and form data are not stored, zoom is off, and JavaScript is on so the ffsdk
		// bridge works.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);

		// The database and app cache share one webcache folder in the app's private files
		// directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		settings.setDatabasePath(cacheDirPath);
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);

		// Every public @JavascriptInterface method here becomes ffsdk.name() for any page loaded
		// in the view. Those calls arrive off the UI thread, which is why view work goes through
		// sendMessage or runOnUiThread.
		mWebView.addJavascriptInterface(this, "ffsdk");

		// 初始化WebViewClient
		mMyWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mMyWebViewClient);
		// 初始化WebChromeClient
		mMyWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		
		mWebView.loadUrl(url);
	}
	

	
	public void initData() {
		
	}
	
	/**
	 * Returns the URL unchanged here. Subclasses may override it to rewrite URLs before
	 * onPageStarted and shouldOverrideUrlLoading use them.
	 */
	public String addUrlSuffix(String url){
		return url;
	}
	
	@JavascriptInterface
	public String getPhoneInfo(){
		return PhoneUtils.getPhoneInfo(this);
	}
	
	@JavascriptInterface
	public boolean getIsAutoLogin() {
		// Defaults to true when the key has never been stored.
		boolean isAutoLogin = SPUtil.getSP(this, "KEY_IS_AUTO_LOGIN", true);
		LogDebugger.println("getIsAutoLogin " + isAutoLogin);
		return isAutoLogin;
	}

	@JavascriptInterface
	public void setIsAutoLogin(boolean isAutoLogin) {
		LogDebugger.println("setIsAutoLogin " + isAutoLogin);
		SPUtil.setSP(this, "KEY_IS_AUTO_LOGIN", isAutoLogin);
	}
	
	@JavascriptInterface
	public void openBrowser(String url) {
		try {
			// Any failure to start the viewer, such as no app for the URI, is printed and ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openFFWeb(String url) {
		try {
			Intent intent = new Intent(this, FFWebActivity.class);
			// The target page travels in the "url" extra.
			intent.putExtra("url", url);
			this.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void ff_goBack() {
		// Only posts a message, because this may run on the JavaScript thread. doGoBack does the
		// work on the handler.
		sendMessage(MSG_GO_BACK);
	}
	
	public void doGoBack() {
		// Steps back through page history when it can. On the first page canGoBack is false, so
		// the activity closes.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			ff_closeWeb();
		}
	}
	
	@JavascriptInterface
	public void ff_closeWeb() {
		finish();
	}
	
	
	@JavascriptInterface
	public void ff_refresh() {
		sendMessage(MSG_REFRESH);
	}
	
	public void doRefresh() {
		if (mWebView != null) mWebView.reload();
	}
	
	@JavascriptInterface
	public void ff_switchAccount() {
		FFSDK.ff_switchAccount(this);
	}
	
	@JavascriptInterface
	public boolean ff_clipboard(String text){
		try {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboardManager.setText(text);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same route as a script's ff_goBack and is consumed, so it never
		// closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ff_goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			String newUrl;
			// addUrlSuffix is applied first, but the ".apk" test reads the original URL in
			// lowercase. For example, "…/game.APK" is passed to openBrowser and no spinner is
			// shown. Other pages show progress and run the injected script.
			if(!StringUtils.isNull(newUrl = addUrlSuffix(url)) && url.toLowerCase().endsWith(".apk")){
				openBrowser(newUrl);
			} else {
				sendMessage(SHOW_PROGRESS);
				if (!StringUtils.isNull(insertJavaScript)) {
					view.loadUrl(insertJavaScript);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Removes the spinner shown at page start.
			sendMessage(REMOVE_PROGRESS);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Replaces the failed page with an inline timeout notice, so the view never shows the
			// WebView's own error page.
			mWebView.loadData(
					"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
					"text/html; charset=UTF-8", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The suffix is added before the in-place test, so the decision uses the rewritten
			// URL.
			String newUrl = addUrlSuffix(url);
			Uri uri = Uri.parse(newUrl);
			String scheme = uri.getScheme();
			// 本站及所打开页面的站点在本页打开，其他站点交给浏览器
			boolean inPlace = opensInPlace(uri, FFBaseWebActivity.this.url);
			
			// Only http or https links that pass opensInPlace load in this view. Returning true
			// means this code handled the load.
			if ((newUrl.startsWith("http:") || newUrl.startsWith("https:")) && inPlace) {
				view.loadUrl(newUrl);
				return true;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// For "sms:123?body=hi%20there" the split gives "sms:123" and "hi%20there". The
				// body is decoded to "hi there" and sent as sms_body through ACTION_SENDTO. Other
				// links open with ACTION_VIEW.
				String[] split = newUrl.split("\\?body=");
				if (scheme.equalsIgnoreCase("sms") && split.length > 1) {
					intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(split[0]));
					intent.putExtra("sms_body", URLDecoder.decode(split[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				view.getContext().startActivity(intent);
			} catch (Exception e) {
			}
			// Always true, so the WebView never loads non-http links itself. If no app takes them,
			// the exception is swallowed and nothing happens.
			return true;
		}

		public void onReceivedSslError(WebView view,
									   SslErrorHandler handler, SslError error) {
			// Cancelling drops any page whose certificate fails, and no prompt is shown.
			handler.cancel();
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		public void onCloseWindow(WebView window) {
			// A page calling window.close ends the activity.
			finish();
		}

		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {
			// OK confirms. The cancel button or dismissing the dialog cancels. Either way the
			// page's confirm() gets exactly one answer, and returning true marks it handled.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle(
					ResourceUtil.getStringId(FFBaseWebActivity.this, "ff_string_pls_confirm")).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									result.confirm();
								}
							})
					.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		}

		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			if (message != null) {
				// Alerts become toasts, and the result is cancelled at once so the page script is
				// not left waiting.
				ToastUtil.showToast(FFBaseWebActivity.this, message);
			}
			result.cancel();
			return true;
		}
	}


	@Override
	public void onStop() {
		if(mWebView != null) mWebView.stopLoading();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		try {
			if(mWebView != null) {
				// Teardown order is blank page, clear, hide, destroy, then detach from rootView.
				// Setting the field to null makes later handler messages skip the view.
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if(rootView != null) rootView.removeView(mWebView);
				mWebView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		FFSDK.setMIShow(true);
		super.onDestroy();
	}

	/**
	 * Picker dialog, reused by the button listeners that dismiss it.
	 */
	public Dialog dialog ;
	/**
	 * Request codes for gallery, camera and crop results in onActivityResult.
	 */
	public static final int FLAG_CHOOSE_IMG = 5;
	public static final int FLAG_TAKE_PHOTO = 6;
	public static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Camera file name, set when the camera starts and read back when its result arrives.
	 */
	public String tempImageFileName = "";
	/**
	 * Static, so shared by all instances. It is set by ff_popPickPic and passed to the crop
	 * screen.
	 */
	public static boolean aspect = true;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			LogDebugger.println("onActivityResult FLAG_CHOOSE_IMG");
			if (intent != null) {
				Uri originalUri = intent.getData();
				if (TextUtils.isEmpty(originalUri.getAuthority())) {
					LogDebugger.println("path=" + originalUri.getPath());
					Intent cropIntent = new Intent(this, CropImageActivity.class);
					cropIntent.putExtra("path", originalUri.getPath());
					cropIntent.putExtra("aspect", aspect);
					startActivityForResult(cropIntent, FLAG_MODIFY_FINISH);
					return;
				} 
				
				String[] proj = new String[]{"_data"};
				Cursor cursor = getContentResolver().query(originalUri, proj,
						null, null, null);
				// No row or no _data column means no usable path, so a toast is shown and no crop
				// starts.
				if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex("_data") < 0) {
					if (cursor != null) cursor.close();
					ToastUtil.showToast(this, getStringId("ff_string_no_pic"));
				} else {
					String path = cursor.getString(cursor
							.getColumnIndex("_data"));
					cursor.close();
					LogDebugger.println("path=" + path);
					Intent cropIntent = new Intent(this, CropImageActivity.class);
					cropIntent.putExtra("path", path);
					cropIntent.putExtra("aspect", aspect);
					startActivityForResult(cropIntent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) {
			// Rebuilds the camera output path from tempImageFileName. This relies on the field
			// still holding the name given at launch.
			File f = new File(Config.FILE_PIC_SCREENSHOT,
					this.tempImageFileName);
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("path", f.getAbsolutePath());
			cropIntent.putExtra("aspect", aspect);
			startActivityForResult(cropIntent, FLAG_MODIFY_FINISH);
		} else if((requestCode == FLAG_MODIFY_FINISH) && (resultCode == RESULT_OK) && (intent != null)) {
			// The cropped file path goes back through the handler to uploadPic.
			sendMessage(PICK_IMG_SUCCESS, intent.getStringExtra("path"));
		}
	}
	

	protected void uploadPic(String path) {
		File pic = new File(path);
		// A missing file is skipped silently: no spinner and no toast.
		if(pic.exists()) {
			ArrayList<File> pics = new ArrayList<File>(1);
			pics.add(pic);
			sendMessage(SHOW_PROGRESS);
			FFPostRequest request = new FFPostRequest(RequestConstant.getUploadPicUrl(), pics) {
				
				@Override
				protected void onSuccess(Map resultMap) {
					if(resultMap != null && resultMap.get("data") != null){
						// The "data" entry is a JSON string whose "url" field is the uploaded
						// address. The success toast is shown even when "data" is absent.
						String picUrl = JsonUtils.getValue((String)resultMap.get("data"), "url");
						sendMessage(UPLOAD_IMG_SUCCESS, picUrl);
					}
					sendMessage(REMOVE_PROGRESS);
					ToastUtil.showToast(mContext, getStringId("ff_string_upload_success"));
				}
				
				@Override
				protected void onFailure(Map resultMap) {
					if(resultMap != null && resultMap.get("msg") != null){
						ToastUtil.showToast(mContext, resultMap.get("msg") + "");
					} else {
						ToastUtil.showToast(mContext, getStringId("ff_string_upload_failure"));
					}
					// Both outcomes remove the spinner shown before the request.
					sendMessage(REMOVE_PROGRESS);
				}
			};
			FFRequestExecutor.doAsync(request);
		}
	}
	

	@JavascriptInterface
	public void ff_popPickPic(){
		// Defaults to keeping the aspect ratio.
		ff_popPickPic(true);
	}
	@JavascriptInterface
	public void ff_popPickPic(boolean keepAspect){
		aspect = keepAspect;
		// The dialog must be built on the UI thread, while script calls arrive on another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showPickPic();
			}
		});
	}

	void showPickPic(){
		// 加载popwindow的view  
		View v = View.inflate(this, getLayoutId("ff_dialog_select_pic"), null);


		dialog = new Dialog(this  ,getStyleId("ff_style_dialog_normal"));
		dialog.setContentView(v);
		dialog.show();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// 设置对话框在屏幕底部显示
		layoutParams.y = FFSDK.screenH;
		layoutParams.width = FFSDK.layoutW;
		dialog.getWindow().setAttributes(layoutParams);

		Button btn_pic1 = (Button) v.findViewById(getRId("ff_btn_pic1"));
		btn_pic1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent();
				// 开启Pictures画面Type设定为image
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, FFBaseWebActivity.FLAG_CHOOSE_IMG);
			}
		});
		Button btn_pic2 = (Button) v.findViewById(getRId("ff_btn_pic2"));
		btn_pic2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String state = Environment.getExternalStorageState();
				// Without mounted external storage the camera option silently does nothing.
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					return;
				}
				try {
					tempImageFileName = "";
					// A millisecond timestamp plus ".png" gives each capture its own file name.
					tempImageFileName = String.valueOf((new Date())
							.getTime())
							+ ".png";
					File photoDir = Config.FILE_PIC_SCREENSHOT;
					if (!photoDir.exists()) {
						photoDir.mkdirs();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(photoDir, tempImageFileName);
					// The camera app is given a file URI to write the photo into.
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, FFBaseWebActivity.FLAG_TAKE_PHOTO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button btnPhotoCancel = (Button) v.findViewById(getRId("ff_btn_pic_cancel"));
		// 关闭对话框
		btnPhotoCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}


	
}
