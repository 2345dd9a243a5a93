/*
 * Fails the payment after a page-load timeout, run on the UI thread by ProgressTimerTask: it
 * reports PE002 with that code's own message, finishes all presenters, clears MessageCache and
 * resets openQQ.
 */
package com.bramelio.plugin.inner_plugin.qqwp.activity;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

final class TimeoutRunnable implements Runnable {
	TimeoutRunnable(ProgressTimerTask timerTask) {
		this.timerTask = timerTask;
	}

	public final void run() {
		MerchantRouteManager.getInstance().callMerchantFail(
				BRAMELIO_ERROR_CODE.PE002.name(),
				BRAMELIO_ERROR_CODE.PE002.getErrorMsg());
		this.timerTask.client.activity.finishAllPresenter();
		MessageCache.getInstance().clearAll();
		this.timerTask.client.activity.openQQ = false;
	}

	final ProgressTimerTask timerTask;
}
