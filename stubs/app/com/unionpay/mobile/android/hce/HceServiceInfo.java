// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): a bound HCE card service: its connection and
// session key.
package com.unionpay.mobile.android.hce;

import android.content.ServiceConnection;

import com.unionpay.mobile.android.model.CardProvider;

public class HceServiceInfo implements CardProvider {
    private final ServiceConnection connection;
    private final String sessionKey;

    public HceServiceInfo(ServiceConnection connection, String sessionKey) {
        this.connection = connection;
        this.sessionKey = sessionKey;
    }

    public ServiceConnection getConnection() {
        return connection;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
