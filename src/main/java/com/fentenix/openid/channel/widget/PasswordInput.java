/*
 * Builds a masked password panel on InputView. The private constructor fills an InputItem with
 * title, hint and the forget-password tag, limits input to 16 characters, masks it and installs
 * the inherited keyListener. Each public constructor then hands that prepared item to init. One
 * variant passes a change listener; the other sets the item's visible flag to false and passes
 * none.
 */
package com.fentenix.openid.channel.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.util.InputEvents;
import com.fentenix.openid.channel.util.ResourceHelper;

public final class PasswordInput extends InputView {

    private Context context;

    private InputItem item;

    /**
     * Does all the setup before init, so that init receives an item with its tag and hint already
     * set.
     */
    private PasswordInput(Context context) {
        super(context);

        this.context = context;
        this.item = new InputItem();
        this.item.enable();
        this.item.setTitle("密    码");
        this.item.setMessage(ResourceHelper.getString(this.context, "ipay_openid_password_input_hint"));
        EditText editText = getEditText();
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16)
        });
        // Shows the characters as dots while keeping the real text in the field, which
        // BindPhoneActivity reads.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setKeyListener(keyListener);
        this.item.setTag(ResourceHelper.getString(this.context, "ipay_openid_forget_password"));
    }

    public PasswordInput(Context context, InputEvents.ActionListener listener) {
        this(context);
        // init must follow the private constructor, because item is only created there.
        init(item, listener);
    }

    public PasswordInput(Context context, byte b) {
        this(context);
        // Sets the visible flag before init and passes no listener, so text changes report
        // nothing.
        item.setVisible(false);
        init(item, null);
    }
}
