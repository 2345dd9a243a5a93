/*
 * Builds a screen that binds a phone number to the current account, using an SMS verification
 * code. onCreate lays out the panels: when the intent's isSettingEnter extra is true, it adds
 * username and password panels and a back button; otherwise it shows the right title button and
 * the cancel-bind notice. Each text listener copies its field into a trimmed, space-free string
 * and calls updateSubmitState, which enables submit only when every field is valid and a code has
 * been sent. The get-code and submit taps send requests through RequestDispatcher. Their results
 * come back to ResultHandler on the looper of the thread that constructed the activity.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.request.BindRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.response.BaseResponse;
import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents;
import com.fentenix.openid.channel.util.RemindPreference;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.CommonDialog;
import com.fentenix.openid.channel.widget.InputView;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

/**
 * 绑定手机号码界面<br>
 * 1、注册时<br>
 * 2、设置中
 */
public class BindPhoneActivity extends OpenIdBaseActivity implements View.OnClickListener {

    private static String TAG = BindPhoneActivity.class.getSimpleName();
    
    /**
     * handler实现类的实例，实现异步调用
     */
    private ResultHandler handler = new ResultHandler(Looper.myLooper());
    
    /**
     * 布局文件
     */
    private LinearLayout inputLayout;
    
    /**
     * 用户名（面板）
     */
    private UsernameInput usernameInput;
    
    /**
     * 用户名（输入框）
     */
    private EditText usernameEdit;

    /**
     * 密码（面板）
     */
    private PasswordInput passwordInput;
    
    /**
     * 密码（输入框）
     */
    private EditText passwordEdit;
    
    /**
     * 手机号（面板）
     */
    private InputView phoneInput;
    
    /**
     * 手机号（输入框）
     */
    private EditText phoneEdit;
    
    /**
     * 获取验证码（控件）
     */
    private TextView getCodeButton;
    
    /**
     * 验证码（面板）
     */
    private InputView verifyCodeInput;
    
    /**
     * 验证码（输入框）
     */
    private EditText verifyCodeEdit;
    
    /**
     * 清除验证码（控件）
     */
    private ImageView clearVerifyButton;
    
    /**
     * 提交（控件）
     */
    private Button submitButton;
    
    /**
     * 不再提醒（控件）
     */
    private CheckBox notRemindCheckBox;
    
    /**
     * 不再提醒的设置
     */
    private RemindPreference remindPreference;
    
    /**
     * 放弃绑定（控件）
     */
    private TextView cancelBindButton;
    
    /**
     * 个人信息实体类
     */
    private AccountInfo userInfo;
    
    /**
     * 密码
     */
    private String password = "";
    
    /**
     * 手机号码
     */
    private String phone = "";
    
    /**
     * 验证码
     */
    private String verifyCode = "";
    
    /**
     * Set from the isSettingEnter intent extra, defaulting to false. When true it selects the
     * settings layout, and updateSubmitState then also requires a password of at least 6
     * characters.
     */
    private boolean fromSetting;
    
    /**
     * 是否已经发送了验证码
     */
    private boolean codeSent;
    
    /**
     * 计时器，用于计算验证码获取的限制等待时间
     */
    private ResendTimer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /**
         * 设置界面上方title的值
         */
        setDialogTitle(ResourceHelper.getString(this, "ipay_openid_bind_phone"));
        
        // 获取意图中键值对的值
        fromSetting = getIntent().getBooleanExtra("isSettingEnter", false);
        // From settings the back button is routed to onClick, which calls onBackPressed and so
        // returns to SettingCenterActivity instead of calling exitActivity.
        if (fromSetting) {
            setRightButtonVisibility(View.GONE);
            getBackButton().setVisibility(View.VISIBLE);
            getBackButton().setOnClickListener(this);
        } else {
            setRightButtonVisibility(View.VISIBLE);
        }
        
        /**
         * 引入布局文件，对布局文件的控件进行相关添加和设置
         */
        LinearLayout contentView = this.contentLayout;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                ResourceHelper.getLayoutId(this, "ipay_openid_activity_layout_bindphone"),
                contentView);
        
        /**
         * 初始化控件实例，并获取个人信息，用于显示给用户确认
         */
        inputLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(this, "input_layout"));
        LinearLayout cancelNoticeLayout = (LinearLayout) rootView.findViewById(
                ResourceHelper.getId(this, "cancel_bind_notice_layout"));
        // May be null. The username field then shows empty text, the get-code tap shows the login
        // notice and stops, and the not-remind listener writes nothing.
        userInfo = AccountManager.getInstance().getCurrentUser();
        
        /**
         * 设置布局文件的显示 
         */
        if (fromSetting) {
            cancelNoticeLayout.setVisibility(View.GONE);
            rootView.findViewById(ResourceHelper.getId(this, "notify_message_textview")).setVisibility(View.GONE);
        }
        
        // 布局文件中的用户名控件（面板）
        if (fromSetting) {
            // Passes false as the item's visible flag and no change listener, because this field
            // only displays the current username. The label text is then replaced and its
            // drawables are removed.
            usernameInput = new UsernameInput(this, false, null);
            usernameInput.getLabel().setText(ResourceHelper.getString(this, "ipay_openid_login_username"));
            usernameInput.getLabel().setCompoundDrawables(null, null, null, null);
            
            usernameEdit = usernameInput.getEditText();
            usernameEdit.setText(userInfo == null ? "" : userInfo.getUsername());
            inputLayout.addView(usernameInput, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        
        // 布局文件中的密码控件（面板）
        if (fromSetting) {
            passwordInput = new PasswordInput(this, new InputEvents.ActionListener() {
                public final void onInputChanged() {
                    // Trimming and then removing every space turns " ab c12 " into "abc12", which
                    // is 5 characters and too short for updateSubmitState.
                    password = passwordEdit.getText().toString().trim()
                            .replaceAll(" ", "");
                    updateSubmitState();
                }
            });
            passwordInput.getLabel().setText(ResourceHelper.getString(this, "ipay_openid_login_password"));
            passwordInput.getLabel().setCompoundDrawables(null, null, null, null);
            
            passwordEdit = passwordInput.getEditText();
            passwordEdit.requestFocus();
            inputLayout.addView(passwordInput, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        
        /**
         * 手机号、获取验证码面板
         */
        InputItem item = null;
        item = new InputItem();
        item.setTag(ResourceHelper.getString(this, "ipay_openid_get_verifycode"));
        // The tag is the get-code string. The phone listener compares the action view's text with
        // this same string to decide whether a sent code must be dropped.
        item.markDone();
        item.setMessage(ResourceHelper.getString(this, "ipay_openid_phone_edit_hint"));
        item.setTitle(ResourceHelper.getString(this, "ipay_openid_phone"));
        phoneInput = new InputView(this, item, new InputEvents.ActionListener() {

            public final void onInputChanged() {
                phone = phoneEdit.getText().toString().trim()
                        .replaceAll(" ", "");
                // The action view's text differs from the get-code string and a code was sent.
                // Editing the number now drops that code: a toast, codeSent cleared, the timer
                // reset, the code field emptied and submit disabled.
                if (!getCodeButton.getText().equals(ResourceHelper.getString(context, "ipay_openid_get_verifycode"))
                        && codeSent) {
                    Toast.makeText(
                            context,
                            ResourceHelper.getString(context,
                                    "ipay_openid_bind_phone_changed"),
                            Toast.LENGTH_SHORT).show();
                    codeSent = false;
                    if (countdownTimer != null) {
                        countdownTimer.resetTimer();
                    }
                    verifyCodeEdit.setText("");
                    submitButton.setEnabled(false);
                }
                // For example, "13800138000" has 11 digits and starts with 1, so get-code is
                // enabled; "01234567890" starts with 0 and "1380013" is too short, so both are
                // disabled.
                if (phone.length() == 11 && phone.charAt(0) != '0') {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
                updateSubmitState();
            }
        });
        phoneEdit = phoneInput.getEditText();
        // The 11-character cap matches the exact length that the listener and updateSubmitState
        // check, so the user cannot type a longer number.
        phoneEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(11)
        });
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = phoneInput.getActionView();
        // Stays disabled until the phone listener sees a valid number.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        inputLayout.addView(phoneInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        
        /**
         * 验证码面板
         */
        item = new InputItem();
        item.setMessage(ResourceHelper.getString(this, "ipay_openid_verify_edit_hint"));
        item.setTitle(ResourceHelper.getString(this, "ipay_openid_verifycode"));
        item.clearMode();
        // The icon mode follows the field: 0 when it is empty, 1 otherwise. onClick reads the icon
        // view's tag, where 1 clears the code and any other value shows the not-received dialog.
        verifyCodeInput = new InputView(this, item, new InputEvents.ActionListener() {

            public final void onInputChanged() {
                verifyCode = verifyCodeEdit.getText().toString().trim()
                        .replaceAll(" ", "");
                if (TextUtils.isEmpty(verifyCode)) {
                    verifyCodeInput.setIconMode(0);
                } else {
                    verifyCodeInput.setIconMode(1);
                }
                updateSubmitState();
            }
        });
        verifyCodeEdit = verifyCodeInput.getEditText();
        // The 6-character cap matches the exact code length that updateSubmitState requires.
        verifyCodeEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6)
        });
        verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        clearVerifyButton = verifyCodeInput.getIconView();
        clearVerifyButton.setOnClickListener(this);
        inputLayout.addView(verifyCodeInput, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        // 提交按钮
        submitButton = (Button) rootView.findViewById(ResourceHelper.getId(this, "submit_btn"));
        submitButton.setOnClickListener(this);
        
        // 取消绑定按钮
        cancelBindButton = (TextView)rootView.findViewById(ResourceHelper.getId(this, "cancel_bind_btn"));
        cancelBindButton.setOnClickListener(this);

        // 不再提醒（设置界面）
        notRemindCheckBox = (CheckBox) rootView.findViewById(ResourceHelper.getId(this, "not_remind_checkbox"));
        remindPreference = new RemindPreference(this);
        // Stores the not-remind choice per username. With no current user, neither branch writes.
        notRemindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (remindPreference != null && userInfo != null) {
                        remindPreference.setNotRemind(userInfo.getUsername(), true);
                    }
                } else if (userInfo != null) {
                    remindPreference.setNotRemind(userInfo.getUsername(), false);
                }
            }
        });
        // Created last because it is handed getCodeButton, which is only assigned once the phone
        // panel exists. timeout is the inherited field.
        countdownTimer = new ResendTimer(timeout, getCodeButton);
    }

    /**
     * Submit is enabled only if the phone has 11 characters, the code has 6, codeSent is true and,
     * from settings, the password has at least 6. For example, from settings with password "abc12"
     * it stays disabled even when the phone and code are valid.
     */
    protected final void updateSubmitState() {
        if (((fromSetting && password.length() >= 6) || !fromSetting) && phone.length() == 11
                && verifyCode.length() == 6 && codeSent) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    public void onClick(View v) {
        if (v == getBackButton()) {
            onBackPressed();
        } else {
            if (v == getCodeButton) {
                // Without a current user there is no account to bind: the login notice shows.
                if (userInfo == null) {
                    Toast.makeText(this, ResourceHelper.getString(this, "ipay_openid_login_notice"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts and codeSent is set as soon as the request is dispatched,
                // before any reply. Result 33 later resets the timer.
                if (countdownTimer != null) {
                    countdownTimer.start();
                }
                SendSmsRequest request = new SendSmsRequest(
                        1, phone, AccountManager.appId, userInfo.getUserId());
                RequestDispatcher.getInstance().sendSms(this, request, handler);
                codeSent = true;
                updateSubmitState();
            } else if (v == clearVerifyButton) {
                if (1 == ((Integer) clearVerifyButton.getTag()).intValue()) {
                    verifyCodeEdit.setText("");
                    clearVerifyButton.setVisibility(View.GONE);
                } else {
                    CommonDialog dialog = new CommonDialog(
                            this,
                            ResourceHelper.getString(this, "ipay_openid_not_receive_verifycode"),
                            ResourceHelper.getString(this, "ipay_openid_not_receive_verifycode_tip")
                    );
                    dialog.show();
                }
            } else if (v == submitButton) {
                // codeSent is set only after the null-user check, so when submit is enabled
                // userInfo is non-null here. The password is encrypted before it is put in the
                // request.
                EventReporter.report("100033", null);
                BindRequest bindRequest = new BindRequest(1,
                        userInfo.getUserId(), RequestDispatcher.encryptPassword(password), phone, verifyCode);
                RequestDispatcher.getInstance().bindMobile(this, bindRequest, handler);
            } else if (v == cancelBindButton) {
                exitActivity();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep ticking on this screen's views after it is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From settings this opens SettingCenterActivity, finishes this screen and reports event
        // 100036; otherwise exitActivity runs. A successful bind also comes through here.
        if (fromSetting) {
            startActivity(new Intent(this, SettingCenterActivity.class));
            finish();
            EventReporter.report("100036", null);
        } else {
            exitActivity();
        }
    }
    
    /**
     * 消息处理类的实现类<br>
     * 方法：<br>
     * 消息的处理<br>
     */
    final class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        /**
         * 消息处理<br>
         * 成功、失败
         */
        public final void handleMessage(Message msg) {
            // msg.obj is cast to BaseResponse for every message, so any sender must attach one.
            String errMsg = ((BaseResponse) msg.obj).getInfo().message;
            // Dispatches on the result code in arg1. 20 records the phone on the user, saves the
            // user and leaves the screen; 21 only reports an event; 33 resets the countdown; 32
            // and any other code do nothing.
            switch (msg.arg1) {
                case 20:
                    EventReporter.report("100034", null);
                    Toast.makeText(context,
                            ResourceHelper.getString(context, "ipay_openid_bind_success"),
                            Toast.LENGTH_SHORT).show();
                    userInfo.setMobile(phone);
                    AccountManager.getInstance().rememberUser(userInfo);
                    onBackPressed();
                    break;
                case 32:
                    break;
                case 21:
                    EventReporter.report("100035", null);
                    break;
                case 33:
                    if (countdownTimer != null) {
                        countdownTimer.resetTimer();
                    }
                    break;
            }
        }
    }
}
