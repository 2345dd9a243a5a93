/*
 * Receives the device-ready callback and appends any reported device types to the DeviceView's
 * devices list, then tells the view the devices are ready.
 */
package com.unionpay.mobile.android.pro.views;

import com.unionpay.mobile.android.pro.pboc.engine.DeviceCallback;

import java.util.ArrayList;

/**
 * 设备已就绪事件。
 */
final class DeviceReadyListener implements DeviceCallback {
    final DeviceView owner;
    
    DeviceReadyListener(DeviceView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDeviceReady(ArrayList types) {
        com.unionpay.mobile.android.utils.Logger.debug("uppay", "deviceReady +++");
        // Null or empty input adds nothing, but onDevicesReady is still called; the list is
        // created lazily and kept across calls.
        if (types != null && types.size() > 0) {
            if (owner.devices == null) {
                owner.devices = new ArrayList<>(types.size());
            }
            owner.devices.addAll(types);
        }
        owner.onDevicesReady();
        com.unionpay.mobile.android.utils.Logger.debug("uppay", "deviceReady ---");
    }
}
