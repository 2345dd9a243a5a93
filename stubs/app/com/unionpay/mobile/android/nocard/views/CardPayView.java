// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the card-payment view. It shows the card
// that was read, registers its handler with the HCE service, and ends the payment with its result.
package com.unionpay.mobile.android.nocard.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.unionpay.mobile.android.model.CardInfo;
import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.pro.views.DeviceView;

public abstract class CardPayView extends DeviceView {
    private final TextView cardView;

    protected CardPayView(Context context, PayConfig data) {
        super(context, data);
        cardView = new TextView(context);
        addView(cardView, 1);
        registerHceHandler(handler);
    }

    protected abstract void registerHceHandler(Handler h);

    protected abstract void unbindServices();

    protected void showError(String message, boolean fatal) {
        showMessage(message);
    }

    public void restart() {
        cardView.setText("");
        startTransaction(selectedOption, "");
    }

    public void finishPay(String message, String result) {
        unbindServices();
        showMessage(message);
        ((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
        ((Activity) context).finish();
    }

    public void onCardInfo(CardInfo info) {
        cardView.setText("Card " + info.pan);
        pendingRequest = info.pan;
    }
}
