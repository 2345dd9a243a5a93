/*
 * Hosts the QQ wap payment: the order ids and payment URL come from the launch extras, a hidden
 * WebView loads the URL with QQWapWebClient, and onResume queries the trade result on every second
 * return to the foreground. The answer reaches modelCallBack, which passes it to QQWapTaskHandler;
 * openQQ, progressTimer and webView are package-visible so those helpers can read and reset them.
 */
package com.bramelio.plugin.inner_plugin.qqwp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.inner_plugin.qqwp.model.QQWapPayModel;
import com.bramelio.plugin.presenter.BasePresenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * QQ webApp支付activity
 */
public class QQWapPayActivity extends BasePresenter {

	/**
	 * 判断 onresume()方法执行几次
	 */
	private int resumeCount = 0;

	/**
	 * 应用ID
	 */
	private String appId = null;

	/**
	 * 商户订单号
	 */
	private String mhtOrderNo = null;

	private String payUrl = null;

	/**
	 * 停止标识
	 */
	private boolean stopFlag = false;

	/**
	 * 是否打开QQ客户端标识
	 */
	boolean openQQ = false;

	/**
	 * 进度定时器
	 */
	Timer progressTimer;

	/**
	 * 进度定时器线程
	 */
	TimerTask progressTask;
	/**
	 * 超时时间（毫秒）
	 */
	final int TIMEOUT_MS = 10000;

	/**
	 * webView
	 */
	WebView webView = null;

	private Bundle extras = null;
	private QQWapPayModel model = null;

	/**
	 * 上下文
	 */
	QQWapPayActivity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On recreation only extras and the three flags come back, from the keys written in
		// onSaveInstanceState; no WebView is created or loaded in this branch.
		if (null != savedInstanceState) {
			extras = savedInstanceState.getBundle("bundle");
			super.onCreate(savedInstanceState);
			resumeCount = savedInstanceState.getInt("flag");
			stopFlag = savedInstanceState.getBoolean("stopFlag");
			openQQ = savedInstanceState.getBoolean("openQQ");
		} else {
			// extras is assigned before super.onCreate in both branches; initData reads appId,
			// mhtOrderNo and payUrl from it.
			extras = this.getIntent().getExtras();
			super.onCreate(savedInstanceState);

			// 初始化WEB视图
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);// 设置支持JavaScript脚本
			webView.setVisibility(View.GONE);
			setContentView(webView);

			// 加载页面
			showLoadingMsg("正在跳转QQ");
			if (loading != null && !loading.isShowing()) {
				loading.show();
			}
			webView.loadUrl(payUrl);

			webView.setWebViewClient(new QQWapWebClient(this));
		}
	}

	/**
	 * 设置资源
	 */
	@Override
	protected void bindModel() {
		model = new QQWapPayModel(this, loading);
	}

	/**
	 * 重写方法保存横竖屏切换界面
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBundle("bundle", extras);
		outState.putInt("flag", resumeCount);
		outState.putBoolean("stopFlag", stopFlag);
		outState.putBoolean("openQQ", openQQ);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		activity = this;

		// Both ids must be present; otherwise appId, mhtOrderNo and payUrl stay null.
		if (null != extras && extras.containsKey("appId") && extras.containsKey("mhtOrderNo")) {
			appId = extras.getString("appId");
			mhtOrderNo = extras.getString("mhtOrderNo");
			payUrl = extras.getString("payVoucher");
			// Every occurrence of the fragment schema_url=null%3 is removed from the voucher URL
			// before it is loaded.
			payUrl = payUrl.replace("schema_url=null%3", "");
		} else {
			openQQ = false;
		}
	}

	/**
	 * 删除标题进度条
	 */
	@Override
	public void bindView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Holo_InputMethod);
	}

	/**
	 * 每第二次回到前台时查询交易结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// With stopFlag set and openQQ false the resume is neither counted nor queried.
		if (stopFlag && !openQQ) {
			return;
		} else {
			resumeCount++;
		}
		// Even counts trigger the query: the first resume after creation makes the count 1 and
		// does nothing, returning from QQ makes it 2 and calls toMQ001, and the next pair gives 3
		// then 4.
		if (resumeCount % 2 == 0) {
			showLoadingMsg("正在退出QQ支付");
			model.toMQ001(appId, mhtOrderNo);
			openQQ = false;
		}

	}

	/**
	 * 释放视图资源
	 */
	@Override
	public void releaseViewResource() {

	}

	/**
	 * 显示支付中
	 * 
	 * @param msg
	 *            加载提示信息
	 */
	private void showLoadingMsg(String msg) {
		if (null != loading) {
			loading.setLoadingMsg(msg);
		}
	}

	/**
	 * 移除支付中
	 */
	public final void dismissLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * handleTaskResult
	 */
	@Override
	public void modelCallBack(TaskMessage message) {

		switch (message.funcode) {
		case UNKNOWN_FUNCODE:
			break;
		case ORDER_INIT:
			break;
		case VOUCHER_GET:
			break;
		case PREPAY_TRANS:
			break;
		case ALIPAYISV_SK:
			break;

		case EXCEPTION_SK:
			break;
		case QUERY_SK001_RESULT:
			break;
		// Only trade-result queries are acted on; every other funcode is ignored.
		case QUERY_TRADE_RESULT:
			new QQWapTaskHandler(this).handleTaskResult(message);
		default:
			break;
		}

	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
	}

}
