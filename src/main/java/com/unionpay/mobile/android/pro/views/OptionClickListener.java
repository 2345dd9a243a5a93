/*
 * Records the tapped view's String tag as the selected option, refreshes the option views, then
 * loads that option with an empty second argument.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 选项点击事件。
 */
final class OptionClickListener implements View.OnClickListener {
    final ProBaseView owner;
    
    OptionClickListener(ProBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String option = (String) v.getTag();
        owner.selectedOption = option;                
        owner.updateOptionViews();
        owner.loadOption(option, "");
    }
}
