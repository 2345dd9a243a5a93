/*
 * Handles messages posted back to a PbocView through the Handler that PbocView gives its engine.
 * Message 2000 carries card info or null, and message 2001 carries an error code string. Depending
 * on the code and HCE mode, results go to onCardInfo, restart, finishPay or an error display.
 */
package com.unionpay.mobile.android.pro.views;

import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.model.CardInfo;
import com.unionpay.mobile.android.model.GlobalState;

/**
 * 消息处理。
 */
final class PbocMessageHandler implements Handler.Callback {
    final PbocView owner;
    
    PbocMessageHandler(PbocView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 2001:
            String errorCode = (String) msg.obj;
            // For this code, outside HCE mode the message is consumed with no view change.
            if ("1003100020".equalsIgnoreCase(errorCode)) {
                if (GlobalState.hceMode) {
                    owner.restart();
                }
                return true;
            }
            if (GlobalState.hceMode) {
                owner.finishPay(owner.payModel.errorMessage, "fail");
                return true;
            }
            PbocView.showTransactionError(owner, owner.payModel.errorMessage);
            break;
        
        case 2000:
            if (msg.obj == null) {
                PbocView.showReadError(owner, owner.payModel.errorMessage);
                break;
            }
            CardInfo cardInfo = (CardInfo) msg.obj;
            if (cardInfo != null) {
                owner.onCardInfo(cardInfo);
            }
            break;
        }
        // Every message, including unknown ones, is reported as handled.
        return true;
    }
}
