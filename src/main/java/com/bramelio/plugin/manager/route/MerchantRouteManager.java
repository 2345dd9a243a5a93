/*
 * Singleton that turns each outcome into a ResponseParams with respCode "00", "01" or "02" and
 * hands it to the merchant's receiver. errorCode is filled only on failure and stays null
 * otherwise.
 */
package com.bramelio.plugin.manager.route;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

/**
 * Hands the pay's result to the receiver that the merchant set with setCallResultReceiver.
 */
public final class MerchantRouteManager {
	private static final MerchantRouteManager INSTANCE = new MerchantRouteManager();

	public static MerchantRouteManager getInstance() {
		return INSTANCE;
	}

	public void callMerchantSuccess() {
		callMerchant("00", null, "支付成功");
	}

	public void callMerchantFail(String errorCode, String respMsg) {
		callMerchant("01", errorCode, respMsg);
	}

	public void callMerchantCancel() {
		callMerchant("02", null, "支付取消");
	}

	private void callMerchant(String respCode, String errorCode, String respMsg) {
		ReceivePayResult receiver = BramelioPlugin.getInstance().getCallResultReceiver();
		// With no receiver set, the result is dropped without any notice.
		if (receiver == null) {
			return;
		}
		ResponseParams response = new ResponseParams();
		response.respCode = respCode;
		response.errorCode = errorCode;
		response.respMsg = respMsg;
		// The receiver runs on whichever thread called this method.
		receiver.onBramelioTransResult(response);
	}
}
