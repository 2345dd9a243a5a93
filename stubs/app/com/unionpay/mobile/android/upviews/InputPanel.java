// Stand-in for the outside bank-card payment SDK (stubs/app, compiled with the app): the pay form, a plain text field that is
// valid when filled in.
package com.unionpay.mobile.android.upviews;

import android.content.Context;
import android.widget.EditText;

public class InputPanel extends EditText {

    public static class Result {
        private final boolean valid;
        public final String value;

        Result(boolean valid, String value) {
            this.valid = valid;
            this.value = value;
        }

        public boolean isValid() {
            return valid;
        }
    }

    public InputPanel(Context context) {
        super(context);
        setHint("Phone number");
    }

    public Result validate() {
        String text = getText().toString().trim();
        return text.isEmpty() ? new Result(false, "Please enter the phone number") : new Result(true, text);
    }
}
