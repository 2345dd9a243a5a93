// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the base of its pay views, a plain list
// of a message line, the pay form and plain buttons that carry the fragment's listeners. Each member that the
// listeners call does a plain, visible thing; the requests to the payment gateway show a message.
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.hce.HceServiceInfo;
import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.upviews.InputPanel;
import com.unionpay.mobile.android.utils.Logger;
import com.unionpay.mobile.android.utils.UiHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class ProBaseView extends LinearLayout {
    protected final Context context;
    public final PayConfig payModel;
    protected final TextView messageView;
    protected final InputPanel inputForm;
    protected final UiHelper uiHelper;
    protected final Handler handler;
    protected HceServiceInfo cardService;
    protected String eventPrefix = "pay";
    protected boolean directConfirm;
    protected String selectedOption;

    protected ProBaseView(Context context, PayConfig data) {
        super(context);
        setOrientation(VERTICAL);
        this.context = context;
        this.payModel = data;
        messageView = new TextView(context);
        addView(messageView);
        inputForm = new InputPanel(context);
        addView(inputForm);
        uiHelper = new UiHelper(messageView);
        handler = new Handler(Looper.getMainLooper(), new ResultHandlerCallback(this));
        addButton("Next", null, new NextStepClickListener(this));
        addButton("Debit card", "debit", new OptionClickListener(this));
        addButton("Retry", action("retry", "\"step\":\"error\""), new ErrorActionClickListener(this));
        addButton("Pay by card", null, new CheckClickListener(this));
    }

    protected static JSONObject action(String type, String value) {
        Map<String, String> action = new HashMap<>();
        action.put("action", type);
        action.put("value", value);
        return new JSONObject(action);
    }

    protected final Button addButton(String label, Object tag, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setTag(tag);
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    protected static void recordEvent(Context context, String event) {
        Logger.debug("uppay", "event " + event);
    }

    protected boolean isProcessing() {
        return !inputForm.isEnabled();
    }

    protected void lockForm() {
        inputForm.setEnabled(false);
    }

    protected void showMessage(String text) {
        messageView.setText(text);
    }

    protected void confirmDirectly() {
        showMessage("Confirmed");
    }

    protected void submitApply(String applyInfo) {
        inputForm.setEnabled(true);
        showMessage("Applied: " + applyInfo);
    }

    protected void submitForm(String value, String extraParams) {
        inputForm.setEnabled(true);
        showMessage("Submitted: " + value + " " + extraParams);
    }

    protected String buildExtraParams() {
        return selectedOption;
    }

    protected void performAction(String type, String value) {
        showMessage(type + ": " + value);
    }

    protected void updateOptionViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(selectedOption != null && selectedOption.equals(child.getTag()));
        }
    }

    protected void loadOption(String option, String value) {
        showMessage("Option: " + option);
    }

    protected void goBack() {
        showMessage("Back");
    }

    protected void switchPayMode() {
        showMessage("Pay mode: " + payModel.payMode);
    }

    protected static boolean isResponseValid(JSONObject json) {
        return "00".equals(json.optString("resp"));
    }

    protected void handleParseError(String message) {
        showMessage(message);
    }

    protected void handleInvalidResponse(String message) {
        showMessage(message);
    }

    protected void handleRequestFailure(String message) {
        showMessage(message);
    }

    protected void handleTimeout(String message) {
        showMessage(message);
    }
}
