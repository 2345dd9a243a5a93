// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): shows the loading text on the view's message line.
package com.unionpay.mobile.android.utils;

import android.widget.TextView;

public class UiHelper {
    private final TextView messageView;

    public UiHelper(TextView messageView) {
        this.messageView = messageView;
    }

    public void showLoading(String text) {
        messageView.setText(text);
    }
}
