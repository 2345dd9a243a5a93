// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the pay modes of an order.
package com.unionpay.mobile.android.views.order;

public enum OrderModes {
    CARD(1);

    private final int value;

    OrderModes(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
