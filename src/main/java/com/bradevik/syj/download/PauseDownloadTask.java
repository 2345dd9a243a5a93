/*
 * Runnable that pauseDownload posts to the UI thread; it holds its listener.
 */
package com.bradevik.syj.download;

final class PauseDownloadTask implements Runnable {
	final DownloadListener listener;

	PauseDownloadTask(DownloadListener downloadListener) {
		this.listener = downloadListener;
	}

	@Override
	public final void run() {
	}

}
