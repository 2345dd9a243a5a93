/*
 * Handler that keeps a reference to its DownloadListener and passes every message to the default
 * Handler handling.
 */
package com.bradevik.syj.download;

import android.os.Handler;
import android.os.Message;

final class DownloadListenerHandler extends Handler {
	final DownloadListener listener;

	DownloadListenerHandler(DownloadListener downloadListener) {
		this.listener = downloadListener;
	}

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
