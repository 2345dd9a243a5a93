/*
 * Runnable that downloadUrlNotFound posts to the UI thread; it holds its listener.
 */
package com.bradevik.syj.download;

final class DownloadNotFoundTask implements Runnable {
	final DownloadListener listener;

	DownloadNotFoundTask(DownloadListener downloadListener) {
		this.listener = downloadListener;
	}

	@Override
	public final void run() {
	}
}
