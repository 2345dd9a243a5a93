/*
 * Timeout check run on the Timer thread: it posts a ProgressUpdater to refresh slot 0 of the
 * shared one-element list, reads slot 0, and cancels the activity's progressTimer; below 100 it
 * first fails the payment through TimeoutRunnable on the UI thread.
 */
package com.bramelio.plugin.inner_plugin.qqwp.activity;

import java.util.ArrayList;
import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

	//构造函数
	ProgressTimerTask(QQWapWebClient client, ArrayList progressHolder) {
		this.client = client;
		this.progressHolder = progressHolder;
	}

	public final void run() {
		this.client.activity.webView.post(new ProgressUpdater(this,
				this.progressHolder));
		int progress;
		// Slot 0 keeps the 0 set in onPageStarted until a posted ProgressUpdater has run.
		if ((progress = ((Integer) this.progressHolder.get(0)).intValue()) < 100) {
			client.activity.activity
					.runOnUiThread(new TimeoutRunnable(this));
			if (this.client.activity.progressTimer != null) {
				this.client.activity.progressTimer.cancel();
				this.client.activity.progressTimer.purge();
			}
		}

		if (progress == 100) {
			if (this.client.activity.progressTimer != null) {
				this.client.activity.progressTimer.cancel();
				this.client.activity.progressTimer.purge();
			}

		}
	}

	final QQWapWebClient client;

	private final ArrayList progressHolder;
}
