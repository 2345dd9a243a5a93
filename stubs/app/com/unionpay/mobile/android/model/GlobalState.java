// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): its global flags.
package com.unionpay.mobile.android.model;

import java.util.List;

public class GlobalState {
    public static boolean hceMode;
    public static boolean readerUnavailable;
    public static List<CardProvider> hceServices;
}
