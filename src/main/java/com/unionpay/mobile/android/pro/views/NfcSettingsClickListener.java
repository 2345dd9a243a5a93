/*
 * Opens the system NFC settings screen from the owner's activity when tapped.
 */
package com.unionpay.mobile.android.pro.views;

import android.content.Intent;
import android.view.View;

import com.unionpay.mobile.android.plugin.BaseActivity;

/**
 * Nfc设置按钮点击事件。
 */
final class NfcSettingsClickListener implements View.OnClickListener {
    final ProView owner;
    
    NfcSettingsClickListener(ProView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // owner.context must be a BaseActivity or the cast fails; request code 0 is passed for the
        // result.
        Intent settingsIntent = new Intent(
                android.provider.Settings.ACTION_NFC_SETTINGS);
        ((BaseActivity) owner.context).startActivityForResult(settingsIntent,
                0);
    }
}
