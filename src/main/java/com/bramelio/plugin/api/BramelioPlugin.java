/*
 * A single shared instance holds the merchant's activity and result receiver, and init must run
 * before pay. pay clears MessageCache and opens PayMethodActivity with the order JSON as the
 * orderInfo extra. MerchantRouteManager reads the receiver back to deliver results.
 */
package com.bramelio.plugin.api;

import android.app.Activity;
import android.content.Intent;

import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.plugin.presenter.PayMethodActivity;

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
		// MessageCache keeps only this activity's application context.
		MessageCache.getInstance().init(activity);
	}

	public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public ReceivePayResult getCallResultReceiver() {
		return receiver;
	}

	/**
	 * orderInfo is the merchant's order as a JSON string: appId, mhtOrderNo, mhtOrderName, mhtOrderAmt (fen),
	 * merchantName and payChannelType (the channel codes offered, comma-separated; empty offers all). It opens
	 * the cashier over the activity given to init.
	 */
	public void pay(String orderInfo) {
		// Clears the previous pay's cached messages before the cashier opens.
		MessageCache.getInstance().clearAll();
		// init must come first: with activity still null, this line throws NullPointerException.
		activity.startActivity(new Intent(activity, PayMethodActivity.class).putExtra("orderInfo", orderInfo));
	}
}
