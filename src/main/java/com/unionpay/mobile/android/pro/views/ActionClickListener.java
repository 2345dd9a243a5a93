/*
 * Routes taps on views tagged with a JSON action. A non-empty errMsg is shown and ends the click;
 * otherwise the action and value strings go to the owner's performAction.
 */
package com.unionpay.mobile.android.pro.views;

import android.text.TextUtils;
import android.view.View;

import com.unionpay.mobile.android.utils.JsonUtils2;

import org.json.JSONObject;

/**
 * 界面ACTION点击事件。
 */
final class ActionClickListener implements View.OnClickListener {
    final ProView owner;
    
    ActionClickListener(ProView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The tag must be a JSONObject, since another tag type throws ClassCastException here.
        JSONObject action = (JSONObject) v.getTag();
        String errMsg = JsonUtils2.getString(action, "errMsg");
        if (errMsg != null && !TextUtils.isEmpty(errMsg)) {
            owner.showMessage(errMsg);
            return;
        }
        String type = JsonUtils2.getString(action, "action");
        String value = JsonUtils2.getString(action, "value");
        owner.performAction(type, value);
    }
}
