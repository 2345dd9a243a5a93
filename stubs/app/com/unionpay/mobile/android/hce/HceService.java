// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the HCE card service, which sends its replies
// (2004) to the handler that the pay view registers.
package com.unionpay.mobile.android.hce;

import android.os.Handler;

public class HceService {
    Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
