/*
 * Returns a PbocBaseView to card payment by stepping back with goBack, then setting the pay mode
 * to card and calling switchPayMode.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 支付模式切换点击事件。
 */
final class CardCheckClickListener implements View.OnClickListener {
    final PbocBaseView owner;
    
    CardCheckClickListener(PbocBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // When already in card mode, goBack is called twice and the mode is left unchanged.
        if (com.unionpay.mobile.android.nocard.utils.PayModeUtils.getPayMode(owner.context, owner.payModel) == com.unionpay.mobile.android.views.order.OrderModes.CARD.intValue()) {
            owner.goBack();
            owner.goBack();
            return;
        }
        owner.goBack();
        if (owner.payModel.hasExtraPage) {
            owner.goBack();
            owner.payModel.hasExtraPage = false;
        }
        owner.payModel.payMode = com.unionpay.mobile.android.views.order.OrderModes.CARD;
        owner.switchPayMode();
    }
}
