// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): reads a string field of a JSON object.
package com.unionpay.mobile.android.utils;

import org.json.JSONObject;

public class JsonUtils2 {
    public static String getString(JSONObject json, String name) {
        return json.optString(name);
    }
}
