/*
 * Registers a receiver on the context between start and stop. The callback can be set at any time
 * and is read again on each broadcast.
 */
package com.fentenix.openid.channel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches for the home key while the login screen shows: the system closes its dialogs with the
 * reason "homekey", and the callback is told.
 */
public final class LoginHelper {
	/** Told when the home key is pressed. */
	public interface Callback {
		void onTriggered();
	}

	private final Context context;
	private Callback callback;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other close-dialog reasons, and a callback that is still null, are ignored.
			if ("homekey".equals(intent.getStringExtra("reason")) && callback != null) {
				callback.onTriggered();
			}
		}
	};

	public LoginHelper(Context context) {
		this.context = context;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void start() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stop() {
		// Call only after start, because unregistering a receiver that isn't registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}
}
