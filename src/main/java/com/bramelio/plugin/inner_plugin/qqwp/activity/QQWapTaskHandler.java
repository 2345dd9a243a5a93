/*
 * Turns the trade-result query into the merchant outcome: every path dismisses the loading dialog,
 * reports to MerchantRouteManager, finishes all presenters and clears MessageCache. Timeouts
 * report PE002, other errors PE004 with the server message, and successful replies are split by
 * transStatus.
 */
package com.bramelio.plugin.inner_plugin.qqwp.activity;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.BramelioTaskHandler;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.utils.StringUtils;

final class QQWapTaskHandler extends BramelioTaskHandler {

	final QQWapPayActivity activity;

	QQWapTaskHandler(QQWapPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleNetTimeOutError(TaskMessage message) {
		// 网络超时
		activity.dismissLoading();
		MerchantRouteManager.getInstance().callMerchantFail(
				BRAMELIO_ERROR_CODE.PE002.name(), "QQ交易查询超时");
		activity.finishAllPresenter();
		MessageCache.getInstance().clearAll();
		activity.openQQ = false;
	}

	@Override
	public final void handleError(TaskMessage message) {
		activity.dismissLoading();
		// Unlike the timeout path, the reply's respMsg is passed through as the failure message.
		MerchantRouteManager.getInstance().callMerchantFail(
				BRAMELIO_ERROR_CODE.PE004.name(), message.respMsg);
		activity.finishAllPresenter();
		MessageCache.getInstance().clearAll();
		activity.openQQ = false;
	}

	@Override
	public final void handleSuccess(TaskMessage message) {

		String transStatus = (String) message.mask.get("transStatus");
		// A001 is reported as success; A003 or A004 as cancel; any other status is also reported
		// as cancel but leaves openQQ unchanged.
		if (StringUtils.isEquals("A001", transStatus)) {
			activity.dismissLoading();
			MerchantRouteManager.getInstance().callMerchantSuccess();
			activity.finishAllPresenter();
			MessageCache.getInstance().clearAll();
			activity.openQQ = false;

		} else if (StringUtils.isEquals("A003", transStatus)
				|| StringUtils.isEquals("A004", transStatus)) {
			activity.dismissLoading();
			MerchantRouteManager.getInstance().callMerchantCancel();
			activity.finishAllPresenter();
			MessageCache.getInstance().clearAll();
			activity.openQQ = false;

		} else {
			activity.dismissLoading();
			MerchantRouteManager.getInstance().callMerchantCancel();
			activity.finishAllPresenter();
			MessageCache.getInstance().clearAll();
		}
	}

}
