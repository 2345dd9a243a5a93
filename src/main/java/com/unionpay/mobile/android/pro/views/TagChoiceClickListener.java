/*
 * Stores the tapped view's String tag as the ProView's selected option, refreshes the option views
 * and loads that option with an empty second argument.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 选项标签点击事件。
 */
final class TagChoiceClickListener implements View.OnClickListener {
    final ProView owner;
    
    TagChoiceClickListener(ProView owner) {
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
