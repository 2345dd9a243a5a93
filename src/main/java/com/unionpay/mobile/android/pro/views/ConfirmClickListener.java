/*
 * Hides the input, shows the loading text, then sends the owner's pending request.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 显示加载提示并发送请求的点击事件。
 */
final class ConfirmClickListener implements View.OnClickListener {
    final PbocBaseView owner;
    
    ConfirmClickListener(PbocBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.hideInput();
        owner.uiHelper.showLoading(com.unionpay.mobile.android.languages.LanguageStrings.current.loadingText);
        // Loading is shown first, so it appears before the request is sent.
        owner.sendRequest(owner.pendingRequest);
    }
}
