/*
 * Builds a username panel on InputView with a 24-character limit and the inherited keyListener. It
 * takes an optional change listener and a visible flag for its item. The two-argument constructor
 * passes true for that flag.
 */
package com.fentenix.openid.channel.widget;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.util.InputEvents;
import com.fentenix.openid.channel.util.ResourceHelper;

/**
 * Username panel. Its InputItem is fully set up before being passed to InputView.init.
 */
public final class UsernameInput extends InputView {

    private EditText editText;

    private Context context;

    private InputItem item;

    /**
     * Prepares the item's title and hint and the field's filter and key listener; init is left to
     * the public constructors.
     */
    private UsernameInput(Context context) {
        super(context);
        this.context = context;
        this.item = new InputItem();
        this.item.enable();
        this.item.setTitle(ResourceHelper.getString(this.context, "ipay_openid_login_username"));
        this.item.setMessage(ResourceHelper.getString(this.context, "ipay_openid_username_input_hint"));
        this.editText = getEditText();
        this.editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(24)
        });
        this.editText.setKeyListener(keyListener);
    }

    public UsernameInput(Context context, InputEvents.ActionListener listener) {
        // Forwards with visible set to true.
        this(context, true, listener);
    }

    public UsernameInput(Context context, boolean visible, InputEvents.ActionListener listener) {
        this(context);
        // The flag must be set before init, which receives the finished item. BindPhoneActivity
        // passes false with no listener for its display-only username field.
        item.setVisible(visible);
        init(item, listener);
    }
}
