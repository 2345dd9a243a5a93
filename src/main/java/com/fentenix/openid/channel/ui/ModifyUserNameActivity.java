/*
 * Changes the current account's login name. The screen shows the current name and takes the
 * account password and a new name, keeping space-stripped copies of both and enabling submit only
 * when each is at least four characters. Submitting sends a change-login-name request whose result
 * comes back to UserNameHandler. On success it moves the stored value kept under the old name to
 * the new name, drops the account from the saved list, clears the current and last user, and opens
 * login. Back always returns to the settings center.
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
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.response.BaseResponse;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

import java.util.List;

public class ModifyUserNameActivity extends OpenIdBaseActivity implements View.OnClickListener {

    private static String TAG = ModifyUserNameActivity.class.getSimpleName();
    private UsernameInput usernameInput;
    private EditText usernameEditText;
    private PasswordInput passwordInput;
    private EditText passwordEditText;
    private Button submitButton;
    private LinearLayout inputLayout;
    private UsernameInput newUsernameInput;
    private EditText newUsernameEditText;
    /**
     * Start empty so updateSubmitState's length checks work before either field is edited.
     */
    private String password = "";
    private String newUsername = "";
    /**
     * Captured once in onCreate and possibly null; onClick rejects submission in that case before
     * any request is built.
     */
    private AccountInfo currentUser;

    private UserNameHandler handler;

    public ModifyUserNameActivity() {
        super();
        // Uses the constructing thread's looper; activities are created on the main thread, so the
        // handler can update the UI.
        this.handler = new UserNameHandler(Looper.myLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButtonVisibility(View.GONE);
        this.setDialogTitle(ResourceHelper.getString(this, "ipay_openid_modify_username"));
        this.getBackButton().setVisibility(View.VISIBLE);
        this.getBackButton().setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the layout and returns that root, so root is
        // contentLayout and all lookups below search it.
        LinearLayout root = (LinearLayout) inflater.inflate(ResourceHelper.getLayoutId(this,
                "ipay_openid_activity_layout_common"), this.contentLayout);
        inputLayout = (LinearLayout) root.findViewById(ResourceHelper.getId(this,
                "login_input_layout"));
        currentUser = AccountManager.getInstance().getCurrentUser();
        usernameInput = new UsernameInput(this, false, null);
        usernameInput.getLabel().setText(
                ResourceHelper.getStringId(this, "ipay_openid_login_username"));
        usernameInput.getLabel().setCompoundDrawables(null, null, null, null);
        usernameEditText = usernameInput.getEditText();
        // onCreate tolerates a missing current user; submitting then shows the login notice, so the
        // success handler always has one.
        usernameEditText.setText(currentUser == null ? "" : currentUser.getUsername());
        inputLayout.addView(usernameInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        passwordInput = new PasswordInput(this, new InputEvents.ActionListener() {

            @Override
            public void onInputChanged() {
                // Trim then remove every space, e.g. " pa ss1 " becomes "pass1" (length 5).
                password = passwordEditText.getText().toString().trim().replaceAll(" ", "");
                updateSubmitState();
            }
        });
        passwordInput.getLabel().setText(
                ResourceHelper.getStringId(this, "ipay_openid_login_password"));
        passwordInput.getLabel().setCompoundDrawables(null, null, null, null);
        passwordEditText = passwordInput.getEditText();
        // Focus starts in the password field; the current-name field above it has no input
        // listener.
        passwordEditText.requestFocus();
        inputLayout.addView(passwordInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newUsernameInput = new UsernameInput(this, new InputEvents.ActionListener() {

            @Override
            public void onInputChanged() {
                // The new name is stripped the same way, so "bob 1" is sent and compared as
                // "bob1".
                newUsername = newUsernameEditText.getText().toString().trim().replaceAll(" ", "");
                updateSubmitState();
            }
        });
        newUsernameInput.getLabel().setText(
                ResourceHelper.getStringId(this, "ipay_openid_new_username"));
        newUsernameInput.getLabel().setCompoundDrawables(null, null, null, null);
        newUsernameEditText = newUsernameInput.getEditText();
        inputLayout.addView(newUsernameInput, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The button's enabled state is whatever the layout gives until the first edit triggers
        // updateSubmitState.
        submitButton = (Button) root.findViewById(ResourceHelper.getId(this, "submit_btn"));
        submitButton.setOnClickListener(this);
        submitButton.setText(ResourceHelper.getStringId(this, "ipay_openid_certain"));
        root.findViewById(ResourceHelper.getId(this, "tip_layout")).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == getBackButton()) {
            onBackPressed();
            return;
        }
        if (v == submitButton) {
            // This event is reported on every submit tap, before the checks below can reject it.
            EventReporter.report("100023", null);
            // Without a current user there is no name to change: the login notice shows.
            if (currentUser == null) {
                Toast.makeText(this, ResourceHelper.getStringId(this, "ipay_openid_login_notice"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Compares the stripped new name with the stored current name; on a match only the
            // new-name field is cleared.
            if (newUsername.equals(currentUser.getUsername())) {
                Toast.makeText(this,
                        ResourceHelper.getStringId(this, "ipay_openid_new_username_same_with_old"),
                        Toast.LENGTH_SHORT).show();
                newUsernameEditText.setText("");
                return;
            }
            // The request carries the user's id, current name, encrypted password and new name;
            // the outcome is posted to handler.
            ChangeLoginNameRequest req = new ChangeLoginNameRequest(currentUser.getUserId(),
                    currentUser.getUsername(), RequestDispatcher.encryptPassword(password),
                    newUsername);
            RequestDispatcher.getInstance().changeLoginName(this, req, handler);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: it reports an event, starts the settings center and finishes
        // itself.
        EventReporter.report("100026", null);
        Intent intent = new Intent(this, SettingCenterActivity.class);
        startActivity(intent);
        finish();
    }

    final class UserNameHandler extends Handler {

        public UserNameHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            BaseResponse response = (BaseResponse) msg.obj;
            // The dispatcher must put a BaseResponse in obj and the result code in arg1; codes
            // other than 24 and 25 do nothing.
            String errMsgStr = response.getInfo().message;
            switch (msg.arg1) {
                case 24: // login name changed
                    EventReporter.report("100024", null);
                    Toast.makeText(
                            context,
                            ResourceHelper.getStringId(context,
                                    "ipay_openid_username_modify_success"), Toast.LENGTH_SHORT)
                            .show();
                    // The last-user entry is nulled, then whatever is stored under the old name is
                    // copied under the new name; the old key is left as is, and if it held
                    // nothing, null is written.
                    AccountStorage storage = new AccountStorage(context);
                    storage.putString(AccountManager.lastUserKey, null);
                    String oldUsername = currentUser.getUsername();
                    // newUsername is read when the reply arrives, so it is the field's text at
                    // that moment, not necessarily the text at submit.
                    storage.putString(newUsername, storage.getString(oldUsername, null));
                    // The account is removed from the saved list by id rather than renamed; only
                    // the first match goes, and the list is saved whenever it is non-null.
                    List<AccountInfo> list = AccountManager.getInstance().getUserList();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            AccountInfo account = list.get(i);
                            if (account.getUserId() == currentUser.getUserId()) {
                                list.remove(i);
                                break;
                            }
                        }
                        AccountManager.getInstance().saveUserList(list);
                    }
                    // Together with nulling the last-user key above, this has the same effect as
                    // clearCurrentUser.
                    AccountManager.getInstance().setCurrentUser(null);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    // Only this activity is finished; other screens in the stack stay open beneath
                    // login.
                    finish();
                    break;
                case 25: // changing the login name failed
                    EventReporter.report("100025", null);
                    break;
            }
        }
    }

    /**
     * Both inputs need at least 4 characters after stripping, e.g. password "abcd" with new name
     * "bob" leaves submit disabled.
     */
    protected final void updateSubmitState() {
        if ((password.length() < 4) || newUsername.length() < 4) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }
}
