/*
 * Opens the user protocol from a tap: it clears form focus, hides the soft keyboard, logs an event
 * and opens the protocol's title and URL.
 */
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 协议文字点击事件。
 */
final class UserProtocolClickListener implements View.OnClickListener {
    final ProView owner;
    
    UserProtocolClickListener(ProView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.inputForm.clearFocus();
        InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getWindowToken(), 0);
        ProView.recordEvent(owner.context, owner.eventPrefix + "_open_user_protocol");
        // userProtocol must be non-null when this is tapped, unlike the apply flow, which
        // tolerates null.
        owner.openProtocol(owner.userProtocol.getTitle(), owner.userProtocol.getUrl());
    }
}
