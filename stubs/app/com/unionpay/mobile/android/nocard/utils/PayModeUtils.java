// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): reads the payment's pay mode (0 when none is set).
package com.unionpay.mobile.android.nocard.utils;

import android.content.Context;

import com.unionpay.mobile.android.model.PayConfig;

public class PayModeUtils {
    public static int getPayMode(Context context, PayConfig payModel) {
        return payModel.payMode == null ? 0 : payModel.payMode.intValue();
    }
}
