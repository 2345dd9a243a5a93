// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the pay view with the user protocol and the
// card-payment buttons; ProBaseView does the rest.
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.upviews.ProtocolView;

public abstract class ProView extends ProBaseView {
    protected final ProtocolView userProtocol;
    protected ProtocolView serviceProtocol;

    protected ProView(Context context, PayConfig data) {
        super(context, data);
        userProtocol = new ProtocolView(context, "user protocol", "http://pay.unionpay.example/protocol");
        addView(userProtocol);
        addButton("User protocol", null, new UserProtocolClickListener(this));
        addButton("Apply", null, new ApplyClickListener(this));
        addButton("Help", action("help", "\"step\":\"card\""), new ActionClickListener(this));
        addButton("Credit card", "credit", new TagChoiceClickListener(this));
        addButton("Verify by card", null, new CardVerifyClickListener(this));
        addButton("NFC settings", null, new NfcSettingsClickListener(this));
    }

    protected abstract boolean usesCardReader();

    protected void submitForm(String value, boolean cardReader) {
        inputForm.setEnabled(true);
        showMessage("Submitted: " + value + (cardReader ? " with the card reader" : ""));
    }

    protected void openProtocol(String title, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
