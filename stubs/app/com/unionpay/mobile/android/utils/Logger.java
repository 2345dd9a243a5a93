// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): its log.
package com.unionpay.mobile.android.utils;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
