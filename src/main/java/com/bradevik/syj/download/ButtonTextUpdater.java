/*
 * Runnable that runs on the UI thread and passes its stored text to the listener's setDownButton.
 */
package com.bradevik.syj.download;

final class ButtonTextUpdater implements Runnable {
	final DownloadListener listener;
	private final String text;

	ButtonTextUpdater(DownloadListener downloadListener, String text) {
		this.listener = downloadListener;
		this.text = text;
	}

	@Override
	public final void run() {
		listener.setDownButton(text);

	}

}
