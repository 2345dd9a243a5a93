/*
 * Runs one pay from order init to the merchant's callback. bindModel posts the order's fields to
 * the gateway. modelCallBack copies the reply into MessageCache and builds the cashier, and a
 * tapped channel opens QQ's screen or the bank-card SDK. Every ending (success, failure or cancel)
 * tells MerchantRouteManager first, then closes all plug-in screens, then clears MessageCache.
 */
package com.bramelio.plugin.presenter;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.BramelioTask;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.BramelioTaskHandler;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.view.ChannelItemView;
import com.bramelio.plugin.view.template.layout.HeaderType;
import com.bramelio.plugin.view.template.layout.PayItemSource;
import com.bramelio.plugin.view.template.layout.PayMethodUI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cashier: it inits the order (the intent's orderInfo) at the gateway, then shows the order and the
 * channels that the gateway gives and MessageCache allows (PayMethodUI). A tapped channel starts its pay; the
 * back icon cancels.
 */
public class PayMethodActivity extends BasePresenter implements PayItemSource {
	/**
	 * Request code that ties the bank-card SDK's result back to onActivityResult.
	 */
	private static final int UPMP_REQUEST = 10;

	private JSONObject order;
	private PayMethodUI ui;

	@Override
	protected void bindView() {
		// Has to run before any content is set, and content is only set once the init reply
		// arrives.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void initData() {
		try {
			order = new JSONObject(getIntent().getStringExtra("orderInfo"));
		} catch (JSONException e) {
			// After a parse error order stays null, so bindModel sends nothing; end has already
			// told the merchant and closed the screens.
			end(BRAMELIO_ERROR_CODE.PE004.name(), BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
		}
	}

	@Override
	protected void bindModel() {
		if (order == null) {
			return;
		}
		loading.setLoadingMsg("正在加载");
		loading.show();
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Every field is sent as text through optString, so an amount of 100 becomes "100"; the
		// LinkedHashMap keeps the order that keys() yields.
		Iterator<String> keys = order.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			params.put(key, order.optString(key));
		}
		new BramelioTask(this, TaskMessage.FUNCODE.ORDER_INIT, "/order/init", params).start();
	}

	@Override
	public void modelCallBack(TaskMessage message) {
		// Drops replies to other tasks, and replies that arrive once this screen is closing.
		if (message.funcode != TaskMessage.FUNCODE.ORDER_INIT || isFinishing()) {
			return;
		}
		new BramelioTaskHandler() {
			@Override
			public void handleSuccess(TaskMessage message) {
				loading.dismiss();
				// Copied before PayMethodUI is built, because it reads agentList from the cache;
				// each value goes through String.valueOf, so a null value is stored as "null".
				for (Map.Entry<String, Object> field : message.mask.entrySet()) {
					MessageCache.getInstance().put(field.getKey(), String.valueOf(field.getValue()));
				}
				ui = new PayMethodUI(PayMethodActivity.this, order.optString("merchantName"),
						order.optString("mhtOrderNo"), order.optString("mhtOrderName"),
						order.optString("mhtOrderAmt"), MessageCache.getInstance().get("agentList"));
				ui.setPayItemSource(PayMethodActivity.this);
				setContentView(ui.generateUiTemplate(HeaderType.HEADER_DEFAULT, true));
			}

			@Override
			public void handleError(TaskMessage message) {
				// end also dismisses the loading dialog before the screens close.
				end(BRAMELIO_ERROR_CODE.PE004.name(), message.respMsg);
			}

			@Override
			public void handleNetTimeOutError(TaskMessage message) {
				end(BRAMELIO_ERROR_CODE.PE002.name(), message.respMsg);
			}
		}.handleTaskResult(message);
	}

	@Override
	public View.OnClickListener getBackClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		};
	}

	@Override
	public View.OnClickListener getPayAgentListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The cast holds only while this listener is set on ChannelItemViews; a code other
				// than the two below does nothing.
				String code = ((ChannelItemView) v).getChannel().getCode();
				if (TRANS_TYPE.QQ_PAY.getCode().equals(code)) {
					Intent intent = new Intent(PayMethodActivity.this, QQWapPayActivity.class);
					intent.putExtra("appId", order.optString("appId"));
					intent.putExtra("mhtOrderNo", order.optString("mhtOrderNo"));
					intent.putExtra("payVoucher", MessageCache.getInstance().get("payVoucher"));
					startActivity(intent);
				} else if (TRANS_TYPE.UPMP.getCode().equals(code)) {
					// Started by class name and for a result, so its outcome comes back to
					// onActivityResult under UPMP_REQUEST.
					Intent intent = new Intent().setClassName(PayMethodActivity.this, "com.unionpay.uppay.PayActivity");
					intent.putExtra("mhtOrderNo", order.optString("mhtOrderNo"));
					startActivityForResult(intent, UPMP_REQUEST);
				}
			}
		};
	}

	/**
	 * The bank-card SDK's result: pay_result "success" pays, "fail" fails, anything else cancels.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != UPMP_REQUEST) {
			return;
		}
		// A missing intent is treated like an unknown result and cancels. The match ignores case,
		// so "SUCCESS" also pays.
		String payResult = data == null ? null : data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(payResult)) {
			// The merchant is told before the screens close and the cache is cleared, the same
			// order as cancel and end.
			MerchantRouteManager.getInstance().callMerchantSuccess();
			finishAllPresenter();
			MessageCache.getInstance().clearAll();
		} else if ("fail".equalsIgnoreCase(payResult)) {
			end(BRAMELIO_ERROR_CODE.PE004.name(), BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
		} else {
			cancel();
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		// Merchant first, then the screens, then the cache, so nothing cached is cleared before
		// the merchant has been told.
		MerchantRouteManager.getInstance().callMerchantCancel();
		finishAllPresenter();
		MessageCache.getInstance().clearAll();
	}

	private void end(String errorCode, String respMsg) {
		// Dismissed first, so the dialog isn't left showing over screens that are closing.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		MerchantRouteManager.getInstance().callMerchantFail(errorCode, respMsg);
		finishAllPresenter();
		MessageCache.getInstance().clearAll();
	}

	@Override
	protected void releaseViewResource() {
		// ui is still null when the init never succeeded.
		if (ui != null) {
			ui.releaseViewResource();
		}
	}
}
