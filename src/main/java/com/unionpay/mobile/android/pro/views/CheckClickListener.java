/*
 * Steps a ProBaseView back twice and, unless it was already in card mode, switches its pay mode to
 * card.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

import com.unionpay.mobile.android.views.order.OrderModes;

/**
 * 支付模式切换点击事件。
 */
final class CheckClickListener implements View.OnClickListener {
    final ProBaseView owner;
    
    CheckClickListener(ProBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The mode is read once, before both goBack calls, and that value decides whether to
        // switch.
        int payMode = com.unionpay.mobile.android.nocard.utils.PayModeUtils.getPayMode(owner.context, owner.payModel);
        owner.goBack();
        owner.goBack();
        if (payMode != OrderModes.CARD.intValue()) {
            owner.payModel.payMode = OrderModes.CARD;
            owner.switchPayMode();
        }
    }
}
