/*
 * Shows a payment chooser dialog for one order: the order amount and name, the player's coin and
 * bonus balances, and one tappable panel per payment channel enabled in the SDK configuration.
 * onCreate inflates the first screen through goContentView, which pushes each screen onto a
 * parallel view/tag back stack and reruns init to bind widgets against whatever view is current.
 * onAttachedToWindow fetches balances asynchronously and posts MESSAGE_UPDATE_COIN so the handler
 * refreshes the labels. Tapping a channel hands the order to the matching FFSDK pay call or to
 * FFPayWebActivity and dismisses, while closing or backing out past the first screen reports a
 * cancel through the callback. The static hasShowDialog flag gates both show and message handling.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.activity.FFPayWebActivity;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.base.FFBaseWebActivity;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 支付
 */
public class FFPayDialog extends FFBaseDialog implements View.OnClickListener {
	private static final String TAG = "FFPayDialog ";
	private String orderId = "";
	private String pName = "";
	private String money = "";
	private FFPayCallback mFFPayCallback;
	Activity act;
	private String extInfo = "";
	/**
	 * Message codes consumed by onHandleMessage, alongside SHOW_PROGRESS and REMOVE_PROGRESS from
	 * the base dialog.
	 */
	final int MESSAGE_DISMISS = 1000 + 2;
	final int MESSAGE_LOAD_URL = 1000 + 3;
	final int MESSAGE_UPDATE_COIN = 1000 + 4;
	/**
	 * 只有一个支付对话框
	 */
	public static boolean hasShowDialog = false;
	/**
	 * 返回的控件集合
	 */
	private ArrayList backLayouts = new ArrayList();
	/**
	 * 标签
	 */
	private ArrayList backViewTags = new ArrayList();
	/**
	 * 当前的view标签
	 */
	private String currentViewTag;
	/** 支付界面 */
	private final String VIEW_TAG_PAY_FIRST = "VIEW_TAG_PAY_FIRST";
	/** web界面 */
	private final String VIEW_TAG_PAY_WEB = "VIEW_TAG_PAY_WEB";

	private TextView ff_txt_pay_title;// 支付标题

	/** 支付 相关控件 */

	// 管理按钮
	private Button ff_btn_manage;
	// 返回按钮
	private ImageView ff_img_pay_back;
	// 关闭界面
	private ImageView ff_img_pay_close;

	/** 支付相关控件 */

	// 支付面板
	private TextView ff_txt_order_money;
	private TextView ff_txt_order_name;
	/**
	 * Custom-pay panel, shown only when conf4 contains "custom"; the four numbered panels map to
	 * alipay, weixin, bankcard and qq in that order.
	 */
	private LinearLayout ff_plate_pay;
	private TextView ff_txt_balance;
	private TextView ff_txt_balance2;
	private RelativeLayout ff_plate_pay_1;
	private RelativeLayout ff_plate_pay_2;
	private RelativeLayout ff_plate_pay_3;
	private RelativeLayout ff_plate_pay_4;
	// 支付图标
	private ImageView ff_img_pay_1;
	private ImageView ff_img_pay_2;
	private ImageView ff_img_pay_3;

	/**
	 * Filled by the balance request in onAttachedToWindow and empty until it succeeds, so the
	 * labels first show only their resource prefix.
	 */
	String coinBalance = "";
	String bonusBalance = "";

	/**
	 * Read once in onCreate; when null, conf3 and conf4 become empty strings, and an empty conf4
	 * hides every payment panel.
	 */
	private SdkConfigModel mSdkConfigModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both lists start empty so the first screen becomes the bottom entry of the back stack,
		// where goBackView closes the dialog.
		backLayouts = new ArrayList();
		backLayouts.clear();
		backViewTags = new ArrayList();
		backViewTags.clear();

		// Must be loaded before goContentView, because init reads conf3 and conf4 from it.
		mSdkConfigModel = FFSDK.getSdkConfig(act);

		goContentView(factory.inflate(getLayoutId("ff_pay_layout"), null), true, VIEW_TAG_PAY_FIRST);
	}

	protected void onHandleMessage(Message msg) {
		// Every message is dropped once the flag is false, so a late balance reply or dismiss
		// request arriving after doClose changes nothing.
		if (!hasShowDialog) {
			return;
		}

		switch (msg.what) {
		case MESSAGE_DISMISS:
			this.sendMessage(REMOVE_PROGRESS);
			FFPayDialog.this.dismiss();
			break;
		case MESSAGE_UPDATE_COIN:
			// Each label is its resource prefix followed by the raw balance string; the null
			// checks cover layouts that lack these views.
			if (ff_txt_balance != null) {
				String tempStr = act.getString(getStringId("ff_string_balance"));
				tempStr += coinBalance;
				ff_txt_balance.setText(tempStr);
			}
			if (ff_txt_balance2 != null) {
				String tempStr = act.getString(getStringId("ff_string_balance2"));
				tempStr += bonusBalance;
				ff_txt_balance2.setText(tempStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 构造方法 提供传参
	 * 
	 * @param context
	 * @param theme    主题
	 * @param orderId  订单号
	 * @param payName  商品名称
	 * @param money    金额，单位：分
	 * @param extInfo  透传参数，游戏方自定义
	 * @param callback 支付回调
	 */
	public FFPayDialog(Activity context, int theme, String orderId, String payName, String money, String extInfo, FFPayCallback callback) {
		// Only stores the order fields; no widget exists until onCreate. money stays a string in
		// fen and is converted for display in init.
		super(context, theme);
		act = context;

		this.orderId = orderId;
		this.pName = payName;
		this.money = money;
		this.extInfo = extInfo;
		this.setOwnerActivity(context);
		mFFPayCallback = callback;
	}

	public void show() {
		LogDebugger.println("FFPayDialog  hasShowDialog=" + hasShowDialog);
		// Only an instance shown while the flag is false becomes visible; any other instance
		// dismisses itself. In this class the flag is reset only by doClose.
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			this.dismiss();
		}
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Runs each time the dialog window attaches. Only a reply with code "0" is used, and the
		// view text is not touched here: the callback posts MESSAGE_UPDATE_COIN and
		// onHandleMessage writes the labels.
		FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getCoinUrl(), "") {
			protected void onSuccess(Map result) {
				if (result != null && result.get("code") != null && "0".equals(result.get("code"))) {
					String data = (String) result.get("data");
					try {
						// If decryption throws, data becomes an empty string and coin and bonus
						// are read from that empty string.
						data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
						data = "";
						e.printStackTrace();
					}

					LogDebugger.info(TAG, "data " + data);
					if (data != null) {
						coinBalance = JsonUtils.getValue(data, "coin");
						bonusBalance = JsonUtils.getValue(data, "bonus");
					}

					FFPayDialog.this.sendMessage(MESSAGE_UPDATE_COIN);
				}
			}
		});
	}

	/**
	 * 切换当前展示界面
	 * 
	 * @param view        要展示的界面
	 * @param needSaveTag 是否需要保存当前界面，以便后退时，重新加载
	 * @param viewTag     当前的界面标签
	 */
	public void goContentView(View view, boolean needSaveTag, String viewTag) {
		// Swaps the content and reapplies initWH sizing. backLayouts and backViewTags grow
		// together, and must stay the same length because goBackView reads both with one index.
		super.setContentView(view);

		initWH(act);

		if (needSaveTag && (view != null) && !StringUtils.isNull(viewTag)) {
			backLayouts.add(view);
			backViewTags.add(viewTag);
		}

		// Set before init, because init picks the button layout from this tag.
		this.currentViewTag = viewTag;

		init(view);
		hideKeyboard(view);
	}

	/**
	 * 初始化 -设置
	 * 
	 * @param view
	 */
	private void init(View view) {
		// Every widget is looked up again from the view being shown, so the fields always refer to
		// the current layout; a missing id leaves a null field, which the code below checks before
		// use.
		ff_txt_pay_title = (TextView) view.findViewById(getRId("ff_txt_pay_title"));
		ff_btn_manage = (Button) view.findViewById(getRId("ff_btn_manage"));
		ff_img_pay_back = (ImageView) view.findViewById(getRId("ff_img_pay_back"));
		ff_img_pay_close = (ImageView) view.findViewById(getRId("ff_img_pay_close"));

		// The c_url entry of conf3 is both the manage button's target and the page loaded into the
		// embedded WebView below.
		String conf3 = mSdkConfigModel != null ? mSdkConfigModel.getConf3() : "";
		String manageUrl = JsonUtils.getValue(conf3, "c_url");

		// The first screen has nothing to go back to, so back is hidden and close shown; the web
		// screen shows back and close and hides manage.
		if (VIEW_TAG_PAY_FIRST.equals(currentViewTag)) {
			if (ff_btn_manage != null) {
				if (!StringUtils.isNull(manageUrl)) {
					ff_btn_manage.setVisibility(View.VISIBLE);
					ff_btn_manage.setOnClickListener(this);
				}
			}
			if (ff_img_pay_back != null) {
				ff_img_pay_back.setVisibility(View.INVISIBLE);
			}
			if (ff_img_pay_close != null) {
				ff_img_pay_close.setVisibility(View.VISIBLE);
				ff_img_pay_close.setOnClickListener(this);
			}
		} else if (VIEW_TAG_PAY_WEB.equals(currentViewTag)) {

			if (ff_btn_manage != null) {
				ff_btn_manage.setVisibility(View.INVISIBLE);
			}
			if (ff_img_pay_back != null) {
				ff_img_pay_back.setVisibility(View.VISIBLE);
				ff_img_pay_back.setOnClickListener(this);
			}
			if (ff_img_pay_close != null) {
				ff_img_pay_close.setVisibility(View.VISIBLE);
				ff_img_pay_close.setOnClickListener(this);
			}
		}

		// 初始化支付界面
		String conf4 = mSdkConfigModel != null ? mSdkConfigModel.getConf4() : "";

		ff_txt_order_money = (TextView) view.findViewById(getRId("ff_txt_order_money"));
		ff_txt_order_name = (TextView) view.findViewById(getRId("ff_txt_order_name"));

		ff_plate_pay = (LinearLayout) view.findViewById(getRId("ff_plate_pay"));
		ff_txt_balance = (TextView) view.findViewById(getRId("ff_txt_balance"));
		ff_txt_balance2 = (TextView) view.findViewById(getRId("ff_txt_balance2"));
		ff_plate_pay_1 = (RelativeLayout) view.findViewById(getRId("ff_plate_pay_1"));
		ff_plate_pay_2 = (RelativeLayout) view.findViewById(getRId("ff_plate_pay_2"));
		ff_plate_pay_3 = (RelativeLayout) view.findViewById(getRId("ff_plate_pay_3"));
		ff_plate_pay_4 = (RelativeLayout) view.findViewById(getRId("ff_plate_pay_4"));
		ff_img_pay_1 = (ImageView) view.findViewById(getRId("ff_img_pay_1"));
		ff_img_pay_2 = (ImageView) view.findViewById(getRId("ff_img_pay_2"));
		ff_img_pay_3 = (ImageView) view.findViewById(getRId("ff_img_pay_3"));

		if (ff_txt_balance != null) {
			String tempStr = act.getString(getStringId("ff_string_balance"));
			tempStr += coinBalance;
			ff_txt_balance.setText(tempStr);
		}
		if (ff_txt_balance2 != null) {
			String tempStr = act.getString(getStringId("ff_string_balance2"));
			tempStr += bonusBalance;
			ff_txt_balance2.setText(tempStr);
		}

		if (ff_plate_pay != null) {
			// Channels are enabled by substring match on conf4, e.g. conf4 "alipay,weixin" shows
			// panels 1 and 2 and hides 3, 4 and the custom panel. The custom panel uses INVISIBLE
			// and keeps its space; the others use GONE.
			if (conf4.indexOf("custom") < 0) {
				ff_plate_pay.setVisibility(View.INVISIBLE);
			} else {
				ff_plate_pay.setVisibility(View.VISIBLE);
				ff_plate_pay.setOnClickListener(this);
			}
		}
		if (ff_txt_order_money != null) {
			String tempStr = money;
			try {
				// money is in fen: str2Int falls back to 0, then dividing by 100.0 turns "650"
				// into 6.5, formatted as "6.5" into ff_string_money. If getString throws, the raw
				// fen string is shown; if only format throws, the unformatted resource text is.
				double fenToYuan = StringUtils.str2Int(money, 0) / 100.0;
				tempStr = act.getString(getStringId("ff_string_money"));
				tempStr = String.format(tempStr, String.valueOf(fenToYuan));
			} catch (Exception e) {
			}
			ff_txt_order_money.setText(tempStr);
		}
		if (ff_txt_order_name != null) {
			ff_txt_order_name.setText(pName);
		}

		if (ff_plate_pay_1 != null) {
			if (conf4.indexOf("alipay") < 0) {
				ff_plate_pay_1.setVisibility(View.GONE);
			} else {
				ff_plate_pay_1.setVisibility(View.VISIBLE);
				ff_plate_pay_1.setOnClickListener(this);
			}
		}
		if (ff_plate_pay_2 != null) {
			if (conf4.indexOf("weixin") < 0) {
				ff_plate_pay_2.setVisibility(View.GONE);
			} else {
				ff_plate_pay_2.setVisibility(View.VISIBLE);
				ff_plate_pay_2.setOnClickListener(this);
			}
		}
		if (ff_plate_pay_3 != null) {
			if (conf4.indexOf("bankcard") < 0) {
				ff_plate_pay_3.setVisibility(View.GONE);
			} else {
				ff_plate_pay_3.setVisibility(View.VISIBLE);
				ff_plate_pay_3.setOnClickListener(this);
			}
		}
		if (ff_plate_pay_4 != null) {
			if (conf4.indexOf("qq") < 0) {
				ff_plate_pay_4.setVisibility(View.GONE);
			} else {
				ff_plate_pay_4.setVisibility(View.VISIBLE);
				ff_plate_pay_4.setOnClickListener(this);
			}
		}

		/** 初始化web界面 */
		mWebView = (WebView) view.findViewById(getRId("ff_web_show_url"));
		ff_scroll_plate = (ScrollView) view.findViewById(getRId("ff_scroll_plate"));
		// WebView setup runs only when the current layout contains ff_web_show_url, and reloads
		// the page on every init of such a layout.
		if (mWebView != null) {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setSupportZoom(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

			// This dialog itself is the script object named "ffsdk"; on API 17 and later, pages
			// can call only its @JavascriptInterface methods, here openFFWeb.
			mWebView.addJavascriptInterface(this, "ffsdk");

			mMyWebViewClient = new MyWebViewClient();
			mWebView.setWebViewClient(mMyWebViewClient);

			mMyWebChromeClient = new MyWebChromeClient();
			mWebView.setWebChromeClient(mMyWebChromeClient);

			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(false);

			// Query appended to the manage URL: token, SDK id and version, app id and market
			// channel, all joined by plain concatenation.
			String queryUrl = "?token=" + Config.TOKEN + "&sdkId=" + SDKConfig.SDK_ID + "&sdkVer=" + SDKConfig.SDK_VERSION + "&gid=" + Config.getAPPID() + "&channel=" + ManifestUtil.getMarketCode();

			mWebView.loadUrl(manageUrl + queryUrl);
		}
	}

	/*
	 * 点击键盘键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the web screen, back first steps through WebView history and then the screen stack;
		// elsewhere it closes and reports a cancel. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VIEW_TAG_PAY_WEB.equals(currentViewTag)) {
				doBackAction();
			} else {
				this.doClose();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(View view) {
		if ((view != null) && (act != null)) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((imm != null) && (imm.isActive())) {
				// Uses the token of the view just set as content, so it runs after setContentView
				// in goContentView.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 关闭对话框
	 */
	public void doClose() {
		// Cleared first so onHandleMessage ignores anything still queued; the callback then gets
		// code "-1" with a user-cancel message before dismiss.
		hasShowDialog = false;
		if (mFFPayCallback != null) {
			mFFPayCallback.onPayFailed(act, "-1", "用户取消", "");
		}
		dismiss();
	}

	/**
	 * 后退方法
	 * 
	 * @return false:可直接返回界面 true 处理了改变显示界面
	 */
	public boolean goBackView() {
		boolean result = false;

		if ((backLayouts != null) && (backLayouts.size() > 0) && (backViewTags != null) && (backViewTags.size() > 0)) {
			// Trace: stack [FIRST, WEB] with current WEB pops WEB and shows FIRST without pushing
			// it again; stack [FIRST] with current FIRST pops it, topIndex becomes -1 and doClose
			// runs. Returns false only when the stack was empty.
			int topIndex = backLayouts.size() - 1;
			if (currentViewTag.equals(backViewTags.get(topIndex))) {// 如果当前的要显示的界面等于界面栈的最后一个界面，则获取上一个界面
				backViewTags.remove(topIndex);
				backLayouts.remove(topIndex);
				topIndex -= 1;
			}
			if (topIndex < 0) {
				this.doClose();
			} else {
				goContentView((View) backLayouts.get(topIndex), false, (String) backViewTags.get(topIndex));
			}
			result = true;
		} else {
			this.doClose();
		}

		return result;
	}

	// 获取元素ID
	protected int getRId(String name) {
		// All resource ids are resolved by name at runtime through ResourceUtil, using act as the
		// context.
		return ResourceUtil.getId(act, name);
	}

	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(act, name);
	}

	protected int getStringId(String name) {
		return ResourceUtil.getStringId(act, name);
	}

	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(act, name);
	}

	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(act, name);
	}

	protected int getColorId(String name) {
		return ResourceUtil.getColorId(act, name);
	}

	public void onClick(View v) {
		// The id is compared against ids resolved by name, so each branch costs a lookup.
		int vId = v.getId();
		if (vId == getRId("ff_plate_pay")) {
			// 自定义支付
			if (!processingFlag) { // 防止重复点击
				// processingFlag from the base dialog blocks a second launch on a double tap.
				processingFlag = true;

				Intent intent = new Intent(act, FFPayWebActivity.class);
				// The callback goes through a static setter and the order fields through extras,
				// before the activity starts.
				FFPayWebActivity.setFFPayCallback(mFFPayCallback);
				intent.putExtra("orderId", orderId);
				intent.putExtra("pName", pName);
				intent.putExtra("money", money);
				intent.putExtra("extInfo", extInfo);
				intent.putExtra("url", RequestConstant.getCustomPayUrl());
				act.startActivity(intent);

				this.sendMessage(REMOVE_PROGRESS);
				// Dismisses without doClose, so no cancel is reported; the result is left to
				// FFPayWebActivity's callback.
				FFPayDialog.this.dismiss();
			}
		} else if (vId == getRId("ff_plate_pay_1")) {
			// Channel panels delegate to FFSDK with the same order fields and callback, then
			// dismiss without reporting a cancel.
			FFSDK.ff_payByAli(act, orderId, pName, money, extInfo, mFFPayCallback);
			dismiss();
		} else if (vId == getRId("ff_plate_pay_2")) {
			FFSDK.ff_payByWX(act, orderId, pName, money, extInfo, mFFPayCallback);
			dismiss();
		} else if (vId == getRId("ff_plate_pay_3")) {
			FFSDK.ff_payByUN(act, orderId, pName, money, extInfo, mFFPayCallback);
			dismiss();
		} else if (vId == getRId("ff_plate_pay_4")) {
			FFSDK.ff_payByQQ(act, orderId, pName, money, extInfo, mFFPayCallback);
			dismiss();
		} else if (vId == getRId("ff_btn_manage")) {
			try {
				String conf3 = mSdkConfigModel != null ? mSdkConfigModel.getConf3() : "";
				String url = JsonUtils.getValue(conf3, "c_url");
				LogDebugger.info(TAG, "ff_btn_manage " + url);

				Intent intent = new Intent(act, FFWebActivity.class);
				intent.putExtra("url", url);
				// NEW_TASK is added here, unlike openFFWeb, which starts FFWebActivity without it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LogDebugger.info(TAG, "ff_btn_manage Exception:" + e.getMessage());
			}
		} else if (vId == getRId("ff_img_pay_close")) {
			// Close goes through goBackView, so from the first screen it ends in doClose and a
			// cancel report.
			this.goBackView();
		} else if (vId == getRId("ff_img_pay_back")) {
			this.doBackAction();
		}
	}

	public void doBackAction() {
		if (mWebView != null && mWebView.canGoBack()) {
			// Both the WebView and its enclosing ScrollView are reset to the top before stepping
			// back in history; with no history the screen stack is used instead.
			mWebView.scrollTo(0, 0);
			if (ff_scroll_plate != null) {
				ff_scroll_plate.scrollTo(0, 0);
			}

			mWebView.goBack();
		} else {
			this.goBackView();
		}
	}

	// ==============================充值界面的web相关使用会利用的元素================================
	WebView mWebView;
	/**
	 * Both assigned in init from the current layout, and null when that layout lacks them.
	 */
	private ScrollView ff_scroll_plate;
	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;

	// ==============================充值界面web的实现================================
	class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			// Progress is shown on page start and removed in onPageFinished or onReceivedError.
			FFPayDialog.this.sendMessage(SHOW_PROGRESS);
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			FFPayDialog.this.sendMessage(REMOVE_PROGRESS);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failUrl) {
			FFPayDialog.this.sendMessage(REMOVE_PROGRESS);
			// The failed page is replaced with an inline timeout notice loaded through loadData.
			String htmlData = "<html>" + "<head>" + "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" + "</head>" + "<body style='text-align:center;line-height:300px;'>" + "网络连接超时，请检查网络或稍候再试！" + "</body>" + "</html>";
			mWebView.loadData(htmlData, "text/html; charset=UTF-8", "UTF-8");
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// 本站及当前页的站点在本窗口打开，其他站点交给浏览器
			boolean inPlace = FFBaseWebActivity.opensInPlace(uri, view.getUrl());
			// An http or https link loads in this WebView only when FFBaseWebActivity.opensInPlace
			// accepts it against the current page URL; every other link is sent to another app.
			if ((url.startsWith("http:") || url.startsWith("https:")) && inPlace) {
				view.loadUrl(url);
				return true;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				String[]  split = url.split("\\?body=");
				// An sms link carrying "?body=" becomes SENDTO, e.g. "sms:123?body=hi%20there"
				// targets "sms:123" with body "hi there".
				if (scheme.equalsIgnoreCase("sms") && split.length > 1) {
					 intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(split[0]));
					intent.putExtra("sms_body", URLDecoder.decode(split[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				view.getContext().startActivity(intent);
				return true;
			} catch (Exception e) {
				// Any failure, such as a null scheme or no app to handle the intent, is swallowed,
				// and true still keeps the WebView from loading the link.
				return true;
			}
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书校验失败时不继续加载
			handler.cancel();
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		public void onCloseWindow(WebView window) {
			// A page calling window.close() goes through MESSAGE_DISMISS, which also removes the
			// progress indicator.
			FFPayDialog.this.sendMessage(FFPayDialog.this.MESSAGE_DISMISS);
		}

		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
			// OK confirms, while the Cancel button and a back-press cancel, so the JsResult is
			// resolved on every path; returning true replaces the WebView's own dialog.
			builder.setTitle(ResourceUtil.getStringId(FFPayDialog.this.act, "ff_string_pls_confirm")).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		}

		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (message != null) {
				ToastUtil.showToast(FFPayDialog.this.act, message);
			}
			// The alert is shown as a toast and resolved at once, so the script does not wait for
			// the user.
			result.cancel();
			return true;
		}
	}

	/**
	 * 供页面调用的方法集合
	 */
	public class JsObject {

		/**
		 * 构造
		 */
		public JsObject() {
		}

		@JavascriptInterface
		public void startpay(String orderParam) {
		}

		@JavascriptInterface
		public void close() {
			// Posts the same MESSAGE_DISMISS used by onCloseWindow.
			FFPayDialog.this.sendMessage(MESSAGE_DISMISS);
		}
	}

	@JavascriptInterface
	public void openFFWeb(String url) {
		try {
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", url);
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
