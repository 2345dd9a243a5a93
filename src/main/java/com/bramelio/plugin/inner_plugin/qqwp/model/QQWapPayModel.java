/*
 * Builds the trade query form and starts a BramelioTask; the result reaches the presenter's
 * modelCallBack on the main thread.
 */
package com.bramelio.plugin.inner_plugin.qqwp.model;

import com.bramelio.plugin.core.task.BramelioTask;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.presenter.BasePresenter;
import com.bramelio.plugin.view.progress.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The QQ wap pay's talk with the gateway.
 */
public final class QQWapPayModel {
	private final BasePresenter presenter;
	private final LoadingDialog loading;

	public QQWapPayModel(BasePresenter presenter, LoadingDialog loading) {
		this.presenter = presenter;
		this.loading = loading;
	}

	/**
	 * Trade query (MQ001): the gateway's state of the order ends in modelCallBack with QUERY_TRADE_RESULT.
	 */
	public void toMQ001(String appId, String mhtOrderNo) {
		// The dialog is shown only if it is not already showing, and a null dialog skips this.
		// Nothing here hides it again.
		if (loading != null && !loading.isShowing()) {
			loading.show();
		}
		// The LinkedHashMap keeps funcode, appId and mhtOrderNo in that order in the posted form.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("funcode", "MQ001");
		params.put("appId", appId);
		params.put("mhtOrderNo", mhtOrderNo);
		new BramelioTask(presenter, TaskMessage.FUNCODE.QUERY_TRADE_RESULT, "/trade/query", params).start();
	}
}
