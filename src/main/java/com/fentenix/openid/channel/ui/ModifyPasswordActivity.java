/*
 * Changes a password in one of two modes, chosen by the "isSettingEnter" intent extra. With the
 * flag, the current user's name and old password are shown and a change-password request is sent.
 * Without it, only a new password is set for the "UserID" extra, through a parameter-list modify
 * request. Each password field's listener keeps a trimmed, space-free copy of its text in a string
 * field and calls updateSubmitState, which enables submit by length. onClick validates, encrypts
 * and dispatches with PasswordHandler, which reads the result code, and on success returns to
 * login with the current user cleared.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.network.NameValueParam;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.response.BaseResponse;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

import java.util.List;

public class ModifyPasswordActivity extends OpenIdBaseActivity implements View.OnClickListener {

    private static String TAG = ModifyPasswordActivity.class.getSimpleName();
    private UsernameInput usernameInput;
    private EditText usernameEditText;
    private PasswordInput passwordInput;
    private EditText passwordEditText;
    private PasswordInput confirmInput;
    private EditText confirmEditText;
    private Button submitButton;
    private LinearLayout inputLayout;
    private PasswordInput newPasswordInput;
    private EditText newPasswordEditText;
    /**
     * These start empty rather than null so the length checks and equals calls work before any
     * edit; outside setting mode password is never assigned and stays empty.
     */
    private String password = "";
    private String newPassword = "";
    private String confirmPassword = "";
    private AccountInfo currentUser;

    /**
     * Read once in onCreate from "isSettingEnter" (default false); it decides which fields exist,
     * which request is sent, whether the old password counts toward enabling submit, and where
     * back leads.
     */
    private boolean settingEnter = false;

    private PasswordHandler handler;

    public ModifyPasswordActivity() {
        super();
        // Bound to the constructing thread's looper; the framework creates activities on the main
        // thread, so handleMessage can touch views and toasts directly.
        handler = new PasswordHandler(Looper.myLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets contentLayout, context and the title bar used below, so it must
        // run first.
        super.onCreate(savedInstanceState);
        setRightButtonVisibility(View.GONE);
        this.setDialogTitle(ResourceHelper.getString(this, "ipay_openid_modify_password"));
        this.getBackButton().setVisibility(View.VISIBLE);
        this.getBackButton().setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // inflate with a non-null root attaches the layout and returns that root, so this is
        // contentLayout itself, and the lookups below search the whole content area.
        LinearLayout root = (LinearLayout) inflater.inflate(ResourceHelper.getLayoutId(this,
                "ipay_openid_activity_layout_common"), this.contentLayout);
        inputLayout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,
                "login_input_layout"));
        // Captured once; setting mode shows its name here, and the success path for the
        // old-password change matches stored accounts by its id.
        currentUser = AccountManager.getInstance().getCurrentUser();
        settingEnter = getIntent().getBooleanExtra("isSettingEnter", false);
        if (settingEnter) {
            usernameInput = new UsernameInput(this, false, null);
            usernameInput.getLabel().setText(
                    ResourceHelper.getStringId(this, "ipay_openid_login_username"));
            usernameInput.getLabel().setCompoundDrawables(null, null, null, null);
            usernameEditText = usernameInput.getEditText();
            usernameEditText.setText(currentUser.getUsername());
            inputLayout.addView(usernameInput, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // A second check after the username block keeps the field order: username, old password,
        // new password, confirmation.
        if (settingEnter) {
            passwordInput = new PasswordInput(this, new InputEvents.ActionListener() {

                @Override
                public void onInputChanged() {
                    // Trim then strip every space, e.g. " ab c 12 " becomes "abc12" (length 5),
                    // and that stripped value is what gets checked and encrypted.
                    password = passwordEditText.getText().toString().trim().replaceAll(" ", "");
                    updateSubmitState();
                }
            });
            passwordInput.getLabel().setText(
                    ResourceHelper.getStringId(this, "ipay_openid_login_password"));
            passwordInput.getLabel().setCompoundDrawables(null, null, null, null);
            passwordEditText = passwordInput.getEditText();
            // Focus starts in the old-password field whenever it exists.
            passwordEditText.requestFocus();
            inputLayout.addView(passwordInput, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The new-password and confirmation fields are added in both modes.
        newPasswordInput = new PasswordInput(this, new InputEvents.ActionListener() {

            @Override
            public void onInputChanged() {
                newPassword = newPasswordEditText.getText().toString().trim().replaceAll(" ", "");
                updateSubmitState();
            }
        });
        newPasswordInput.getLabel().setText(
                ResourceHelper.getStringId(this, "ipay_openid_new_password"));
        newPasswordInput.getLabel().setCompoundDrawables(null, null, null, null);
        newPasswordEditText = newPasswordInput.getEditText();
        inputLayout.addView(newPasswordInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirmInput = new PasswordInput(this, new InputEvents.ActionListener() {

            @Override
            public void onInputChanged() {
                confirmPassword = confirmEditText.getText().toString().trim().replaceAll(" ", "");
                updateSubmitState();
            }
        });
        confirmInput.getLabel().setText(
                ResourceHelper.getStringId(this, "ipay_openid_certain_password"));
        confirmInput.getLabel().setCompoundDrawables(null, null, null, null);
        confirmEditText = confirmInput.getEditText();
        inputLayout.addView(confirmInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Until the first edit calls updateSubmitState, the button keeps whatever enabled state
        // the layout gives it.
        submitButton = (Button) root.findViewById(ResourceHelper.getId(this, "submit_btn"));
        submitButton.setOnClickListener(this);
        submitButton.setText(ResourceHelper.getStringId(this, "ipay_openid_certain"));
        root.findViewById(ResourceHelper.getId(this, "tip_layout")).setVisibility(View.GONE);
    }

    /**
     * finish() does not destroy the activity at once, so context is still usable when
     * clearCurrentUser then erases the stored last user and the in-memory current user.
     */
    public final void returnToLogin() {
        Intent toLoginUI = new Intent(context, LoginActivity.class);
        context.startActivity(toLoginUI);
        finish();
        clearCurrentUser();
    }

    final class PasswordHandler extends Handler {

        public PasswordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // msg.obj must be a BaseResponse with non-null info; it is read before the switch, for
            // every result code.
            BaseResponse response = (BaseResponse) msg.obj;
            String errMsgStr = response.getInfo().message;
            switch (msg.arg1) {
                case 40: // password changed with the old password
                    EventReporter.report("100029", null);
                    Toast.makeText(
                            context,
                            ResourceHelper.getStringId(context,
                                    "ipay_openid_password_modify_success"), Toast.LENGTH_SHORT)
                            .show();
                    // On success, the saved entry whose id matches the current user has its stored
                    // password emptied; only the first match is changed, and the list is saved
                    // back whenever it is non-null, even with no match.
                    List<AccountInfo> list = AccountManager.getInstance().getUserList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            AccountInfo account = list.get(i);
                            if (account.getUserId() == currentUser.getUserId()) {
                                account.setPassword("");
                                list.set(i, account);
                                break;
                            }
                        }
                        AccountManager.getInstance().saveUserList(list);
                    }
                    returnToLogin();
                    break;
                case 41: // changing with the old password failed
                    EventReporter.report("100030", null);
                    break;
                // The user-id path shows the same success toast but leaves the saved user list
                // untouched.
                case 22: // password set by user id
                    EventReporter.report("100046", null);
                    Toast.makeText(
                            context,
                            ResourceHelper.getStringId(context,
                                    "ipay_openid_password_modify_success"), Toast.LENGTH_SHORT)
                            .show();
                    returnToLogin();
                    break;
                case 23: // setting by user id failed
                    EventReporter.report("100047", null);
                    break;
            }
        }
    }

    /**
     * The condition reduces to: disabled when in setting mode with an old password under 6
     * characters, or when the new or confirm text is under 6. For example, outside setting mode,
     * "abc123" with confirm "abc12" (5 characters) stays disabled.
     */
    protected final void updateSubmitState() {
        if ((settingEnter && (!settingEnter || password.length() < 6)) || newPassword.length() < 6
                || confirmPassword.length() < 6) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button goes through onBackPressed so it navigates exactly like the
        // system back key.
        if (v == getBackButton()) {
            onBackPressed();
            return;
        }
        if (v == submitButton) {
            // The mismatch check runs first and clears only the confirmation; the comparison uses
            // the stripped copies, so "abc 123" and "abc123" count as equal.
            if (!confirmPassword.equals(newPassword)) {
                Toast.makeText(
                        this,
                        ResourceHelper.getStringId(this, "ipay_openid_certain_password_error"),
                        Toast.LENGTH_SHORT).show();
                confirmEditText.setText("");
                return;
            }
            // Compares against the old-password text, which outside setting mode is empty; on a
            // match both new fields are cleared, and clearing them fires the listeners again.
            if (newPassword.equals(password)) {
                Toast.makeText(this,
                        ResourceHelper.getStringId(this, "ipay_openid_new_password_same_old"),
                        Toast.LENGTH_SHORT).show();
                newPasswordEditText.setText("");
                confirmEditText.setText("");
                return;
            }
            String encryptedPassword = "", encryptedNewPassword = "";
            // Both values are encrypted in either mode; outside setting mode the old one is the
            // empty string.
            try {
                encryptedPassword = RequestDispatcher.encryptPassword(password);
                encryptedNewPassword = RequestDispatcher.encryptPassword(newPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting mode identifies the account by the current user's id and sends both
            // encrypted passwords; the result comes back to handler.
            if (settingEnter) {
                ChangePasswordRequest req = new ChangePasswordRequest(currentUser.getUserId(),
                        encryptedPassword, encryptedNewPassword);
                RequestDispatcher.getInstance().changePassword(this, req, handler);
                EventReporter.report("100028", null);
            } else {
                // A single name/value pair named "PassWord" carries the encrypted new password;
                // the target user id comes from the "UserID" extra, defaulting to 0.
                NameValueParam[] passwordParam = new NameValueParam[1];
                passwordParam[0] = new NameValueParam();
                passwordParam[0].paramName = "PassWord";
                passwordParam[0].paramValue = encryptedNewPassword;
                ParamListRequest request = new ParamListRequest(getIntent().getIntExtra("UserID",
                        0), passwordParam);
                RequestDispatcher.getInstance().modifyInfo(this, request, handler);
                EventReporter.report("100045", null);
            }
        }
    }

    /**
     * Does not call super: it starts the destination and finishes itself, going to the settings
     * center (with an event report) in setting mode and to login otherwise.
     */
    @Override
    public void onBackPressed() {
        Intent intent = null;
        if (settingEnter) {
            intent = new Intent(this, SettingCenterActivity.class);
            EventReporter.report("100031", null);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

}
