/*
 * Routes taps on views tagged with a JSON action for a ProBaseView. A non-empty errMsg is shown;
 * otherwise the action is performed with an extra carrier_tp field appended to its value.
 */
package com.unionpay.mobile.android.pro.views;

import android.text.TextUtils;
import android.view.View;

import com.unionpay.mobile.android.utils.JsonUtils2;

import org.json.JSONObject;

/**
 * 界面ACTION点击事件。
 */
final class ErrorActionClickListener implements View.OnClickListener {
    final ProBaseView owner;
    
    ErrorActionClickListener(ProBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        JSONObject action = (JSONObject) v.getTag();
        String errMsg = JsonUtils2.getString(action, "errMsg");
        if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
            owner.showMessage(errMsg);
            return;
        }
        String type = JsonUtils2.getString(action, "action");
        String value = JsonUtils2.getString(action, "value");
        // A null value yields the text null followed by the suffix, because Java string
        // concatenation writes null.
        owner.performAction(type, value + ",\"carrier_tp\":\"9\"");
    }
}
