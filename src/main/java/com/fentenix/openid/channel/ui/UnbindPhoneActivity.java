/*
 * Unbinds the current user's mobile number. The screen shows the bound number masked, along with a
 * six-digit code field whose action view requests an SMS code and starts a resend countdown; the
 * unbind button turns on only once a code has been requested and six characters are entered.
 * Submitting sends the user id, the stored mobile and the code. UnbindHandler receives both the
 * SMS replies and the unbind replies; on unbind success it clears the mobile and returns to the
 * settings screen, which back also does.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.request.UnbindRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.response.BaseResponse;
import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents.ActionListener;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.InputView;

/**
 * 解绑手机
 */
public class UnbindPhoneActivity extends OpenIdBaseActivity implements View.OnClickListener {
    private static String TAG = UnbindPhoneActivity.class.getSimpleName();

    //用户信息
    private AccountInfo account;

    private Button submitButton;
    private InputView phoneInput;
    private InputView codeInput;
    private LinearLayout inputLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    /**
     * The last code read by the input listener, trimmed and with all spaces removed; onClick sends
     * this value rather than reading the field again.
     */
    private String verifyCode;
    private ResendTimer countDownTimer; //倒计时器
    /**
     * Set when a code request is dispatched, not when its reply arrives; together with the code
     * length it gates the submit button.
     */
    private boolean codeSent;
    private InputItem codeInfo;

    /**
     * Bound to the looper of the constructing thread, so SMS and unbind replies run there and may
     * touch views.
     */
    private UnbindHandler handler = new UnbindHandler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置dialog标题栏
        setRightButtonVisibility(View.GONE);
        setDialogTitle(ResourceHelper.getString(this, "ipay_openid_unbind_phone"));
        getBackButton().setVisibility(View.VISIBLE);
        getBackButton().setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        int itemLayoutId = ResourceHelper.getLayoutId(this, "ipay_openid_activity_layout_common");
        //装载解绑界面布局
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(itemLayoutId, super.contentLayout);

        inputLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper.getId(this, "login_input_layout"));
        //获取登录用户信息
        account = AccountManager.getInstance().getCurrentUser();

        //手机号
        InputItem phoneItem = new InputItem();
        phoneItem.setVisible(false);
        phoneItem.setTitle(ResourceHelper.getString(this, "ipay_openid_phone"));
        phoneInput = new InputView(this, phoneItem, null);
        phoneEdit = phoneInput.getEditText();
        //控制输入长度
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        String phoneNumber = "";
        String mobile;
        if ((mobile = account.getMobile()) == null) {
            phoneNumber = "";
        } else {
            // Uses the same masking as the settings screen, so 12345678901 shows as 123****8901; a
            // number shorter than 7 characters would throw.
            phoneNumber = mobile.substring(0, 3) + "****" + mobile.substring(7);
        }

        phoneEdit.setText(phoneNumber);
        inputLayout.addView(phoneInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //验证码
        codeInfo = new InputItem();
        codeInfo.setTitle(ResourceHelper.getString(this, "ipay_openid_verifycode"));
        codeInfo.setMessage(ResourceHelper.getString(this, "ipay_openid_verifycode_input_hint"));
        codeInfo.markDone();
        codeInfo.setTag(ResourceHelper.getString(this, "ipay_openid_get_verifycode"));
        codeInput = new InputView(this, codeInfo, new ActionListener() {
            @Override
            public void onInputChanged() {
                verifyCode = codeEdit.getText().toString().trim().replace(" ", "");
                // Example: "12 34 56" becomes "123456", which has length 6, so the button turns on
                // if a code was requested. Five digits, or no request, keeps it off.
                if (verifyCode.length() == 6 && codeSent) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        // The action view, labelled with the get-code text, is the trigger for requesting a code
        // and is also handed to ResendTimer.
        getCodeView = codeInput.getActionView();
        getCodeView.setOnClickListener(this);

        codeEdit = codeInput.getEditText();
        //限制输入长度
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputLayout.addView(codeInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        submitButton = (Button) contentLayout.findViewById(ResourceHelper.getId(this, "submit_btn"));
        submitButton.setText(ResourceHelper.getStringId(this, "ipay_openid_unbind"));
        submitButton.setOnClickListener(this);

        contentLayout.findViewById(ResourceHelper.getId(this, "tip_layout")).setVisibility(View.GONE);
        //倒计时按钮
        countDownTimer = new ResendTimer(timeout, getCodeView);
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) { //解绑
            EventReporter.report("100038", null);
            int userId = account.getUserId();
            String mobile = account.getMobile();
            // The request takes the full mobile stored on the account, not the masked text in the
            // phone field.
            UnbindRequest request = new UnbindRequest(userId, mobile, verifyCode);
            // The reply arrives on handler as 36 or 37.
            RequestDispatcher.getInstance().unbindMobile(this, request, handler);

        } else if (view == getCodeView) {
            // The countdown starts before the SMS request goes out. SendSmsRequest gets 2 as its
            // first argument, along with the stored mobile, the app id and the user id.
            if (countDownTimer != null) countDownTimer.start();
            //发送验证码
            SendSmsRequest sms = new SendSmsRequest(2, account.getMobile(), AccountManager.appId, account.getUserId());
            RequestDispatcher.getInstance().sendSms(this, sms, handler);
            codeSent = true;
        } else if (view.getId() == ResourceHelper.getId(this, "iv_left_button_back")) {
            onBackPressed(); //返回设置中心
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep ticking on this screen's views after it is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SettingCenterActivity.class);
        startActivity(intent);
        finish();
    }

    final class UnbindHandler extends Handler {
        public UnbindHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Every message is cast to BaseResponse and its info is read first, so each one must
            // carry a response object.
            BaseResponse response = (BaseResponse) msg.obj;
            String info = response.getInfo().message;
            // 36 and 37 are unbind success and failure, and 32 and 33 are code-sending success and
            // failure. Other values are ignored.
            switch (msg.arg1) {
                case 36: //解绑成功
                    EventReporter.report("100039", null);
                    Toast.makeText(context, ResourceHelper.getString(context, "ipay_openid_unbind_success"), Toast.LENGTH_SHORT).show();

                    AccountStorage accountStorage = new AccountStorage(context);
                    // Clears the mobile on the in-memory account before reopening settings.
                    account.setMobile(null);

                    //进入设置中心
                    Intent intent = new Intent(context, SettingCenterActivity.class);
                    context.startActivity(intent);
                    finish();
                    break;
                case 37: //解绑失败
                    EventReporter.report("100040", null);
                    break;

                case 32: //验证码发送成功
                    break;

                case 33: //验证码发送失败
                    // A failed send resets the countdown, while codeSent stays true.
                    if (countDownTimer != null) {
                        countDownTimer.resetTimer();
                    }
                    break;
            }
        }
    }
}
