// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): a protocol that the user ticks to accept.
package com.unionpay.mobile.android.upviews;

import android.content.Context;
import android.widget.CheckBox;

public class ProtocolView extends CheckBox {
    private final String title;
    private final String url;

    public ProtocolView(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
        setText("I accept the " + title);
    }

    public boolean isAccepted() {
        return isChecked();
    }

    public String getRejectMessage() {
        return "Please accept the " + title;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
