package com.bradevik.syj.download;

final class ButtonTextUpdater implements Runnable {
	final DownloadListener listener;
	private final String text;

	ButtonTextUpdater(DownloadListener downloadListener, String bt_text) {
		this.listener = downloadListener;
		this.text = bt_text;
	}

	@Override
	public final void run() {
		listener.setDownButton(text);

	}

}
