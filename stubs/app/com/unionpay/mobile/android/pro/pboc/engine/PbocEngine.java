// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the card-reading engine. The NFC reader
// is a device: a card that the runner or a test holds to it is answered to the started transaction's handler
// as 2000 with its CardInfo (null when the card can't be read), a reading error as 2001 with its error code.
package com.unionpay.mobile.android.pro.pboc.engine;

import android.os.Handler;
import android.os.Looper;

import com.unionpay.mobile.android.model.CardInfo;

import java.util.ArrayList;
import java.util.Collections;

public class PbocEngine {
    private final ArrayList<String> readers = new ArrayList<>(Collections.singletonList("NFC"));
    private Handler handler;

    public void findDevices(DeviceCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onDeviceReady(new ArrayList<>(readers)));
    }

    public void start(Handler handler, String type, String result) {
        this.handler = handler;
    }

    public void holdCard(String pan) {
        answer(2000, pan == null ? null : new CardInfo(pan));
    }

    public void failWith(String errorCode) {
        answer(2001, errorCode);
    }

    private void answer(int what, Object result) {
        if (handler != null) {
            handler.obtainMessage(what, result).sendToTarget();
        }
    }
}
