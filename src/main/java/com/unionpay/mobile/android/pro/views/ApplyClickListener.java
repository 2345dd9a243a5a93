/*
 * Handles the apply tap on a ProView by running a fixed chain of gates: ignore taps while
 * processing, require each present protocol to be accepted, then either confirm directly or
 * validate and submit the input form. Only the first failing gate shows its message.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 申请按钮点击事件。
 */
final class ApplyClickListener implements View.OnClickListener {
    final ProView owner;
    
    ApplyClickListener(ProView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Drops repeated taps while a request is already in progress.
        if (owner.isProcessing()) {
            return;
        }
        owner.inputForm.clearFocus();
        // A null protocol counts as nothing to accept, and the user protocol is checked before the
        // service protocol.
        if (owner.userProtocol != null && !owner.userProtocol.isAccepted()) {
            owner.showMessage(owner.userProtocol.getRejectMessage());
        } else if (owner.serviceProtocol != null && !owner.serviceProtocol.isAccepted()) {
            owner.showMessage(owner.serviceProtocol.getRejectMessage());
        } else {
            if(owner.directConfirm){
                owner.confirmDirectly();
                return;
            }
            if (owner.payModel.applyInfo != null) {
                com.unionpay.mobile.android.upviews.InputPanel.Result ret = owner.inputForm.validate();
                if (ret.isValid()) {
                    ProView.recordEvent(owner.context, owner.eventPrefix + "_apply");
                    owner.uiHelper.showLoading(com.unionpay.mobile.android.languages.LanguageStrings.current.loadingText);
                    owner.lockForm();
                    owner.submitForm(owner.inputForm.validate().value, owner.usesCardReader());
                } else {
                    owner.showMessage(ret.value);
                    return;
                }
            }
        }
    } 
}
