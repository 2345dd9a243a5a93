// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): a card that the reader has read.
package com.unionpay.mobile.android.model;

public class CardInfo {
    public final String pan;

    public CardInfo(String pan) {
        this.pan = pan;
    }
}
