package com.bramelio.plugin.api;

import android.app.Activity;

import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

/**
 * The payment plug-in's entry: the merchant inits it with its screen, sets the receiver of the result and pays.
 */
public class BramelioPlugin {
	private static final BramelioPlugin INSTANCE = new BramelioPlugin();
	private Activity activity;
	private ReceivePayResult receiver;

	public static BramelioPlugin getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public ReceivePayResult getCallResultReceiver() {
		return receiver;
	}

	public void pay(String orderInfo) {
	}
}
