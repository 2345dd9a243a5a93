/*
 * Stores the tapped view's String tag as the selected option, refreshes the option views and
 * starts a transaction of that type with an empty result.
 */
package com.unionpay.mobile.android.pro.views;

import android.view.View;

/**
 * 选项标签点击事件。
 */
final class TagClickListener implements View.OnClickListener {
    final PbocBaseView owner;
    
    TagClickListener(PbocBaseView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String option = (String) v.getTag();
        owner.selectedOption = option;                
        owner.updateOptionViews();    
        owner.startTransaction(option, "");
    }
}
