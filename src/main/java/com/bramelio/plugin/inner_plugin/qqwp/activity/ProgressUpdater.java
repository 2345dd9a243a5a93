package com.bramelio.plugin.inner_plugin.qqwp.activity;

import java.util.ArrayList;

final class ProgressUpdater implements Runnable {
	ProgressUpdater(ProgressTimerTask timerTask, ArrayList progressHolder) {
		this.timerTask = timerTask;
		this.progressHolder = progressHolder;
	}

	public final void run() {
		// This runs on the UI thread, where WebView must be accessed. It writes slot 0, which
		// ProgressTimerTask reads.
		this.progressHolder.set(0, Integer.valueOf(this.timerTask.client.activity.webView.getProgress()));
	}

	final ProgressTimerTask timerTask;

	private final ArrayList progressHolder;
}
