// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the payment's data.
package com.unionpay.mobile.android.model;

import com.unionpay.mobile.android.views.order.OrderModes;

public class PayConfig {
    public String errorMessage = "The card could not be read";
    public String applyInfo;
    public boolean hasExtraPage;
    public OrderModes payMode;
    public String orderNo;
}
