/*
 * Shows the registration dialog with two routes: a standard sign-up from a typed username and
 * password, and a one-click sign-up that sends only the app id and terminal id. Both build a
 * RegisterRequest and hand it to RequestDispatcher together with a RegisterHandler, which receives
 * the outcome as a numeric code in arg1 and the AccountResponse in obj. On standard success the
 * current user is stored and the flow moves to phone binding, while one-click success moves to
 * OneRegisterActivity with the new account. The back arrow and the back key both return to
 * LoginActivity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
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
import android.widget.Toast;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.network.AgreementConfig;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.response.AccountResponse;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents.ActionListener;
import com.fentenix.openid.channel.util.NetworkUtils;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

import org.json.JSONException;

/**
 * 注册界面
 */
public class RegisterActivity extends OpenIdBaseActivity implements View.OnClickListener {
    private static String TAG = RegisterActivity.class.getSimpleName();

    private Button loginButton;
    private Button oneClickButton;

    private LinearLayout inputLayout;
    private UsernameInput usernameInput;
    private PasswordInput passwordInput;
    private EditText usernameEdit;
    private EditText passwordEdit;

    /**
     * Bound to the looper of the thread that constructs the activity, so request results are
     * handled on that thread and may touch views.
     */
    private RegisterHandler handler = new RegisterHandler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //设置输入法显示模式

        //设置dialog标题栏
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(this);
        getRightButton().setVisibility(View.GONE);
        setDialogTitle(ResourceHelper.getString(this, "ipay_openid_register"));

        //设置dialog内容
        LayoutInflater inflater = LayoutInflater.from(this);
        int itemLayoutId = ResourceHelper.getLayoutId(this, "ipay_openid_activity_layout_register");
        //装载注册界面布局
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(itemLayoutId, super.contentLayout);

        inputLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper.getId(this, "login_input_layout"));

        // Both input widgets install the same rule: the register button turns on only when the
        // username has at least 4 characters and the password at least 6, counted after trimming
        // and removing every space. For example, "ab c d" counts as 4.
        usernameInput = new UsernameInput(this, new ActionListener() {
            @Override
            public void onInputChanged() {
                int usernameLength = usernameEdit.getText().toString().trim().replace(" ", "").length();
                int passwordLength = passwordEdit.getText().toString().trim().replace(" ", "").length();
                if (usernameLength >= 4 && passwordLength >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        usernameEdit = usernameInput.getEditText();
        inputLayout.addView(usernameInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        passwordInput = new PasswordInput(this, new ActionListener() {
            @Override
            public void onInputChanged() {
                int usernameLength = usernameEdit.getText().toString().trim().replace(" ", "").length();
                int passwordLength = passwordEdit.getText().toString().trim().replace(" ", "").length();
                if (usernameLength >= 4 && passwordLength >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        passwordEdit = passwordInput.getEditText();
        inputLayout.addView(passwordInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loginButton = (Button) contentLayout.findViewById(ResourceHelper.getId(this, "login_btn"));
        // The button found as login_btn is relabelled for registration, but onClick still
        // identifies it by that id.
        loginButton.setText(ResourceHelper.getString(this, "ipay_openid_register"));
        oneClickButton = (Button) contentLayout.findViewById(ResourceHelper.getId(this, "register_oneclick"));
        oneClickButton.setText(ResourceHelper.getString(this, "ipay_openid_register_oneclick"));

        loginButton.setOnClickListener(this);
        oneClickButton.setOnClickListener(this);

        //协议
        TextView protocolTextView = (TextView) contentLayout.findViewById(ResourceHelper.getId(this, "protocol_tv"));
        String agreementText = getResources().getString(ResourceHelper.getStringId(this, "ipay_openid_user_agreenment"));
        SpannableString spannableString = new SpannableString(agreementText);
        // The clickable span runs from index 1 to length - 1, so the first and last characters
        // stay unlinked; for a 10-character text, indexes 1 through 8 are linked.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceHelper.getColor(RegisterActivity.this, "ipay_openid_link_text_color"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Opens CommonWebActivity with the agreement URL under "key" and 0 under "title".
                Intent intent = new Intent();
                AgreementConfig.getInstance();
                String url = AgreementConfig.getAgreementUrl();
                intent.putExtra("key", url);
                intent.putExtra("title", 0);
                intent.setClass(RegisterActivity.this, CommonWebActivity.class);
                context.startActivity(intent);
            }
        }, 1, agreementText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTextView.append(spannableString);
        // LinkMovementMethod is what routes taps on the TextView to the span's onClick; without it
        // the span is drawn but does nothing.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // Standard registration sends the trimmed username and a password that first goes through
        // RequestDispatcher.encryptPassword. Inner spaces are kept here, although the enabling
        // check ignores them.
        if (view.getId() == ResourceHelper.getId(this, "login_btn")) {//标准注册
            EventReporter.report(
                    "100013",
                    null);
            String terminalId; //终端标识
            terminalId = NetworkUtils.getTerminalId();
            String username = usernameEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            RegisterRequest request = new RegisterRequest(AccountManager.appId, username, RequestDispatcher.encryptPassword(password), terminalId);
            RequestDispatcher.getInstance().register(this, request, handler);
        } else if (view.getId() == ResourceHelper.getId(this, "iv_left_button_back")) {
            EventReporter.report(
                    "100017",
                    null);
            onBackPressed(); //返回登录界面
        } else if (view.getId() == ResourceHelper.getId(this, "register_oneclick")) {//一键注册
            EventReporter.report(
                    "100014",
                    null);
            String terminalId; //终端标识
            terminalId = NetworkUtils.getTerminalId();
            // One-click registration uses the two-argument constructor, so no username or password
            // is sent.
            RegisterRequest request = new RegisterRequest(AccountManager.appId, terminalId);
            RequestDispatcher.getInstance().register(this, request, handler);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity and then finishes, replacing the default back behaviour instead of
        // returning to whatever screen lies beneath.
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * 注册业务退出后结果处理
     */
    final class RegisterHandler extends Handler {
        public RegisterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // obj is cast to AccountResponse and its info message is read before the switch, so
            // every message routed here must carry a response object.
            AccountResponse response = (AccountResponse) msg.obj;
            String info = response.getInfo().message;
            // 18 is standard success and 38 is one-click success. 19 and 39 only report events (19
            // also clears the username on code 204), and any other value is ignored.
            switch (msg.arg1) {
                case 18: //注册成功
                    Toast.makeText(context, ResourceHelper.getString(context, "ipay_openid_register_success"), Toast.LENGTH_SHORT).show();
                    // Stores the current user as JSON under AccountManager.lastUserKey, adds it to
                    // the remembered users and sets it as the statistics user. A JSONException
                    // only skips the rest of this block; navigation still goes ahead.
                    try {//保存当前用户信息
                        AccountStorage accountStorage = new AccountStorage(context);
                        AccountInfo user = AccountManager.getInstance().getCurrentUser();
                        accountStorage.putString(AccountManager.lastUserKey, user.toJson().toString());
                        AccountManager.getInstance().rememberUser(user);
                        EventReporter
                                .setUser(new EventReporter.StatisticsUser(user
                                        .getUsername(), user.getUserId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //标准注册后进入绑定手机基本信息界面
                    Intent intent = new Intent(context, BindPhoneActivity.class);
                    context.startActivity(intent);
                    finish();

                    EventReporter.report(
                            "100015",
                            null);
                    break;

                case 19: {//注册失败,清除之前输入的用户名,
                    // Only response code 204 clears the username field and moves focus to it; the
                    // password is left as typed.
                    if (response.getInfo().code == 204) {
                        usernameEdit.requestFocus();
                        usernameEdit.setText("");
                    }
                    EventReporter.report(
                            "100016",
                            null);
                }
                break;

                case 38: {//一键注册返回成功
                    if (response == null) {
                        return;
                    }
                    Intent i = new Intent(context, OneRegisterActivity.class);
                    // A fresh AccountInfo is filled from the response and passed to the next
                    // screen under the extra key "curUser".
                    AccountInfo oneTapUser = new AccountInfo();
                    oneTapUser.updateFromInfo(response);
                    i.putExtra("curUser", oneTapUser);
                    context.startActivity(i);
                    finish();
                    EventReporter.report(
                            "100019",
                            null);
                }
                break;
                case 39:
                    EventReporter.report(
                            "100020",
                            null);
                    break;
            }
        }
    }
}
