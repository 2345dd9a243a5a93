/*
 * Shows a one-click registration result: the account passed in the "curUser" extra, with its name
 * and its password in readable text, plus a clickable user-agreement link. Confirming makes that
 * account current, persists it as JSON under the last-user key, remembers it with AccountManager
 * and moves on to BindPhoneActivity. The title-bar back button and the system back key both lead
 * to login, but only the button reports an event.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.network.AgreementConfig;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

import org.json.JSONException;

public class OneRegisterActivity extends OpenIdBaseActivity implements View.OnClickListener {

    private static String TAG = OneRegisterActivity.class.getSimpleName();
    private UsernameInput usernameInput;
    private EditText usernameEditText;
    /**
     * Copied from the passed account in onCreate; the fields are not updated from what is typed
     * later.
     */
    private String username;
    private String password;
    private AccountInfo currentUser;
    private PasswordInput passwordInput;
    private EditText passwordEditText;
    private Button loginButton;
    private LinearLayout inputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Requires a serializable AccountInfo under "curUser", since it is dereferenced straight
        // away.
        currentUser = (AccountInfo) getIntent().getSerializableExtra("curUser");
        username = currentUser.getUsername();
        password = currentUser.getPassword();
        this.getBackButton().setVisibility(View.VISIBLE);
        this.getBackButton().setOnClickListener(this);
        this.getRightButton().setVisibility(View.GONE);
        this.setDialogTitle(ResourceHelper.getString(this, "ipay_openid_register_oneclick"));
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout root = (LinearLayout) inflater.inflate(ResourceHelper.getLayoutId(this,
                "ipay_openid_activity_layout_register"), this.contentLayout);
        inputLayout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,
                "login_input_layout"));
        usernameInput = new UsernameInput(this, false, null);
        usernameEditText = usernameInput.getEditText();
        usernameEditText.setText(username);
        inputLayout.addView(usernameInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        passwordInput = new PasswordInput(this, (byte) 0);
        passwordEditText = passwordInput.getEditText();
        passwordEditText.setText(password);
        // Shows the password characters instead of masking them, so the generated password is
        // readable.
        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        inputLayout.addView(passwordInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loginButton = (Button) root.findViewById(ResourceHelper.getId(this, "login_btn"));
        // Login is enabled only when both passed values are non-null and non-empty; nothing
        // re-evaluates this after edits.
        if (username == null || password == null || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        loginButton.setOnClickListener(this);
        // The register layout's one-click entry is hidden on this screen.
        root.findViewById(ResourceHelper.getId(this, "register_oneclick"))
                .setVisibility(View.GONE);
        TextView toastTextView = (TextView) root.findViewById(ResourceHelper.getId(this,
                "toast_tv"));
        toastTextView.setText(ResourceHelper.getStringId(this, "ipay_openid_agreen_login"));
        TextView protocolTextView = (TextView) root.findViewById(ResourceHelper.getId(this,
                "protocol_tv"));
        // The agreement text must have at least two characters, since the span below runs from
        // index 1 to length - 1.
        String text = getResources().getString(
                ResourceHelper.getStringId(this, "ipay_openid_user_agreenment"));
        SpannableString spanString = new SpannableString(text);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(ResourceHelper.getColor(OneRegisterActivity.this,
                        "ipay_openid_link_text_color"));
                tp.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // CommonWebActivity receives the agreement URL under "key" and 0 under "title".
                Intent intent = new Intent();
                intent.putExtra("key", AgreementConfig.getInstance().getAgreementUrl());
                intent.putExtra("title", 0);
                intent.setClass(OneRegisterActivity.this, CommonWebActivity.class);
                startActivity(intent);
            }
        };
        // The first and last characters stay unlinked; for an 8-character text the span covers
        // indices 1 to 6.
        spanString.setSpan(span, 1, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTextView.append(spanString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // Views are matched by resource id looked up by name, not by reference.
        if (view.getId() == ResourceHelper.getId(this, "login_btn")) {
            EventReporter.report("100018", null);
            // Uses the password field captured in onCreate, so edits made in the password box are
            // not what gets stored.
            currentUser.setPassword(password);
            AccountManager.getInstance().setCurrentUser(currentUser);
            AccountStorage accountStorage = new AccountStorage(context);
            // 持久化用户信息
            try {
                // The account's JSON form is what gets saved under the last-user key; a JSON
                // failure is only printed and the flow continues.
                accountStorage.putString(AccountManager.lastUserKey, currentUser.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Remembered after it is already set as current and persisted.
            AccountManager.getInstance().rememberUser(currentUser);
            startActivity(new Intent(this, BindPhoneActivity.class));
            finish();
            return;
        }

        if (view.getId() == ResourceHelper.getId(this, "iv_left_button_back")) {
            // This event fires only for the title-bar back button; the system back key reaches
            // onBackPressed without it.
            EventReporter.report("100021", null);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: it opens login and finishes itself.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
