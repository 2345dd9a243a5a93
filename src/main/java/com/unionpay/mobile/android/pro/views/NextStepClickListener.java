/*
 * Handles the submit tap on a ProBaseView: it ignores the tap while processing, confirms directly
 * when directConfirm is set, and otherwise validates the input form and submits the apply info.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 提交按钮点击事件。
 */
final class NextStepClickListener implements View.OnClickListener {
    final ProBaseView owner;
    
    NextStepClickListener(ProBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.isProcessing()) {
            return;
        }
        owner.inputForm.clearFocus();
        if (owner.directConfirm) {
            owner.confirmDirectly();
        } else if (owner.payModel.applyInfo != null) {
            com.unionpay.mobile.android.upviews.InputPanel.Result ret = owner.inputForm.validate();
            if (ret.isValid()) {
                ProBaseView.recordEvent(owner.context, owner.eventPrefix + "_apply");
                owner.uiHelper.showLoading(com.unionpay.mobile.android.languages.LanguageStrings.current.loadingText);
                owner.lockForm();
                owner.submitApply(owner.payModel.applyInfo);
            } else {
                owner.showMessage(ret.value);
                return;
            }
        }
    }
}
