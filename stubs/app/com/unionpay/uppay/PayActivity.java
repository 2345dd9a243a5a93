// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the SDK's pay screen. It holds the
// card-reading engine and the HCE service as managers, looked up by their class names, and shows a PbocView for
// the order that the intent names (extra mhtOrderNo, also its apply info); the view ends it with the pay_result extra.
package com.unionpay.uppay;

import android.os.Bundle;
import android.widget.ScrollView;

import com.unionpay.mobile.android.hce.HceService;
import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.plugin.BaseActivity;
import com.unionpay.mobile.android.pro.pboc.engine.PbocEngine;
import com.unionpay.mobile.android.pro.views.PbocView;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity {
    private final Map<String, Object> managers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        managers.put(PbocEngine.class.toString(), new PbocEngine());
        managers.put(HceService.class.toString(), new HceService());
        ScrollView page = new ScrollView(this);
        PayConfig order = new PayConfig();
        order.orderNo = getIntent().getStringExtra("mhtOrderNo");
        order.applyInfo = order.orderNo;
        page.addView(new PbocView(this, order));
        setContentView(page);
    }

    public Object getManager(String name) {
        return managers.get(name);
    }
}
