/*
 * Returns a ProView to card payment by stepping back with goBack, then setting the pay mode to
 * card and calling switchPayMode.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

import com.unionpay.mobile.android.views.order.OrderModes;

/**
 * 支付模式切换点击事件。
 */
final class CardVerifyClickListener implements View.OnClickListener {
    final ProView owner;
    
    CardVerifyClickListener(ProView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (com.unionpay.mobile.android.nocard.utils.PayModeUtils.getPayMode(owner.context, owner.payModel) == OrderModes.CARD.intValue()) {
            owner.goBack();
            owner.goBack();
            return;
        }
        owner.goBack();
        // An extra page needs one more goBack, and the flag is cleared so a later switch does not
        // step back for it again.
        if (owner.payModel.hasExtraPage) {
            owner.goBack();
            owner.payModel.hasExtraPage = false;
        }
        owner.payModel.payMode = OrderModes.CARD;
        owner.switchPayMode();
    }
}
