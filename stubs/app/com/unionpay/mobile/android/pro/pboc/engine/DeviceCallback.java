// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): told when card readers are ready.
package com.unionpay.mobile.android.pro.pboc.engine;

import java.util.ArrayList;

public interface DeviceCallback {
    void onDeviceReady(ArrayList types);
}
