/*
 * Processes the result of a card service request on a ProBaseView: message 2004 carries a Bundle
 * with a success flag and an encrypted result, and message 2006 signals a timeout. A successful
 * result is decrypted with the card service session key, parsed and checked, and only then is the
 * input form submitted.
 */
package com.unionpay.mobile.android.pro.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理请求结果消息的回调。
 */
final class ResultHandlerCallback implements Handler.Callback {
    final ProBaseView owner;
    
    ResultHandlerCallback(ProBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        JSONObject json;
        Bundle bundle;
        switch (msg.what) {
        case 2004:
            // The reply has arrived, so the pending 2006 timeout message is cancelled.
            owner.handler.removeMessages(2006);
            bundle = (Bundle) msg.obj;
            // A null bundle is ignored without any message.
            if (bundle != null) {
                if (bundle.getBoolean("success")) {
                    String result = bundle.getString("result");
                    result = com.unionpay.mobile.android.hce.HceCrypto.decrypt(result, owner.cardService.getSessionKey());
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        owner.handleParseError(owner.payModel.errorMessage);
                        e.printStackTrace();
                        // Returning false on a parse or validity failure tells the Handler the
                        // message was not consumed.
                        return false;
                    }
                    if (!ProBaseView.isResponseValid(json)) {
                        owner.handleInvalidResponse(owner.payModel.errorMessage);
                        return false;
                    } else {
                        owner.submitForm(owner.inputForm.validate().value, owner.buildExtraParams());
                    }
                } else {
                    owner.handleRequestFailure(owner.payModel.errorMessage);
                }
            }
            break;
        case 2006:
            owner.handleTimeout(owner.payModel.errorMessage);
            break;
        }
        return true;
    }
}
