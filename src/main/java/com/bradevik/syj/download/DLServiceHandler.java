/*
 * Handler that holds its DLService and passes every message to the default Handler handling.
 */
package com.bradevik.syj.download;

import android.os.Handler;
import android.os.Message;

final class DLServiceHandler extends Handler {
	final DLService service;

	DLServiceHandler(DLService dLService) {
		this.service = dLService;
	}

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
