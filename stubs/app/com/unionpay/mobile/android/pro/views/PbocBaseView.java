// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the card-reading pay view: its card-mode and
// confirm buttons and its transaction hook; ProView does the rest. Confirm pays the order with the card that was
// read at the billing stand-in (PayGateway's /card/pay), which answers unpaid unless a test marked the order paid.
package com.unionpay.mobile.android.pro.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.unionpay.mobile.android.model.PayConfig;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public abstract class PbocBaseView extends ProView {
    private static final String BILLING_URL = "http://gateway.bramelio.example/card/pay";
    protected String pendingRequest;

    protected PbocBaseView(Context context, PayConfig data) {
        super(context, data);
        addButton("Card mode", null, new CardCheckClickListener(this));
        addButton("Confirm", null, new ConfirmClickListener(this));
    }

    protected abstract void startTransaction(String type, String result);

    public abstract void finishPay(String message, String result);

    protected void hideInput() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
    }

    protected void sendRequest(String request) {
        new Thread(() -> {
            boolean paid;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(BILLING_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("mhtOrderNo=" + URLEncoder.encode(String.valueOf(payModel.orderNo), "UTF-8")
                            + "&pan=" + URLEncoder.encode(String.valueOf(request), "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
                String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                paid = "A001".equals(new JSONObject(answer).optString("transStatus"));
            } catch (Exception e) {
                paid = false;
            }
            boolean result = paid;
            new Handler(Looper.getMainLooper()).post(() -> finishPay("Card " + request + (result ? ": paid" : ": unpaid"), result ? "success" : "fail"));
        }).start();
    }
}
