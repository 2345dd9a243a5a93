// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the base of its activities.
package com.unionpay.mobile.android.plugin;

import android.app.Activity;

public class BaseActivity extends Activity {
}
