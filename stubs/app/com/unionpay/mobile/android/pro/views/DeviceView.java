// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the view that collects the card readers
// from the engine and shows a button (tagged with its type) for each, to start a transaction with it.
package com.unionpay.mobile.android.pro.views;

import android.content.Context;

import com.unionpay.mobile.android.model.PayConfig;
import com.unionpay.mobile.android.pro.pboc.engine.PbocEngine;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

public abstract class DeviceView extends PbocBaseView {
    ArrayList<String> devices;

    protected DeviceView(Context context, PayConfig data) {
        super(context, data);
        ((PbocEngine) ((PayActivity) context).getManager(PbocEngine.class.toString())).findDevices(new DeviceReadyListener(this));
    }

    void onDevicesReady() {
        for (String type : devices) {
            addButton("Read card (" + type + ")", type, new TagClickListener(this));
        }
    }
}
