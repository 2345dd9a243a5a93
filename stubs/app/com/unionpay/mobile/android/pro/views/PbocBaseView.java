// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the card-reading pay view: its card-mode and
// confirm buttons and its transaction hook; ProView does the rest.
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.unionpay.mobile.android.model.PayConfig;

public abstract class PbocBaseView extends ProView {
    protected String pendingRequest;

    protected PbocBaseView(Context context, PayConfig data) {
        super(context, data);
        addButton("Card mode", null, new CardCheckClickListener(this));
        addButton("Confirm", null, new ConfirmClickListener(this));
    }

    protected abstract void startTransaction(String type, String result);

    protected void hideInput() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void sendRequest(String request) {
        showMessage("Card " + request + ": unpaid");
    }
}
