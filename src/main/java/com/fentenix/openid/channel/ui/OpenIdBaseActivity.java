/*
 * Base for the SDK's screens. onCreate builds a title bar with back and right buttons above
 * contentLayout, into which subclasses inflate their own views, and registers each instance with
 * ActivityStack until onDestroy. notifyLoginResult sends the current user as JSON to the
 * registered login callback, or a failure, then finishes every tracked activity; exitActivity,
 * wired to the right button, relies on it, and logout and clearCurrentUser reset the stored user.
 * ResendTimer counts down on a text view, disabling it and showing the remaining seconds.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.network.CommonParams;
import com.fentenix.openid.channel.widget.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenIdBaseActivity extends Activity {

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView rightButton;

    /**
     * Set in onCreate; subclasses must call super.onCreate before inflating into it.
     */
    public LinearLayout contentLayout;
    /**
     * Holds this activity; it is null until onCreate runs.
     */
    public Context context;

    /**
     * In milliseconds: 120000 / 1000 = 120 seconds.
     */
    public static int timeout = 120000; // 2分钟

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // AccountManager.screenOrientation must hold an ActivityInfo orientation constant.
        setRequestedOrientation(AccountManager.screenOrientation);
        setContentView(ResourceHelper.getLayoutId(this, "ipay_openid_base_activity_layout"));
        this.titleLayout = (RelativeLayout) this.findViewById(ResourceHelper.getId(this,
                "title_layout"));
        this.backButton = (ImageView) this.titleLayout.findViewById(ResourceHelper.getId(this,
                "iv_left_button_back"));
        this.rightButton = (ImageView) this.titleLayout.findViewById(ResourceHelper.getId(this,
                "dialog_title_right_btn"));
        // The right button ends the SDK flow through exitActivity rather than just closing this
        // screen.
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        this.contentLayout = (LinearLayout) this.findViewById(ResourceHelper.getId(this,
                "activity_content_layout"));
        // Registration lets finishAll close every SDK screen; onDestroy undoes it.
        ActivityStack.getInstance().addActivity(this);
        this.context = this;
        // A long press on the content shows the protocol version; returning false leaves the long
        // click unconsumed.
        findViewById(ResourceHelper.getId(this, "sub_activity_contentview"))
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new CommonDialog(OpenIdBaseActivity.this, ResourceHelper.getString(
                                OpenIdBaseActivity.this, "ipay_openid_version"),
                                CommonParams.protocolVersion).show();
                        return false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so a finished activity is not left in the stack.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void exitActivity() {
        // LoginActivity ignores this; on any other screen the result is reported and all tracked
        // activities are finished.
        if (!(this instanceof LoginActivity)) {
            OpenIdBaseActivity.notifyLoginResult();
            finish();
        }
    }

    public final void logout() {
        // The reporter's user is cleared and every tracked screen is finished before login starts,
        // so the new login screen is not caught by finishAll.
        EventReporter.setUser(null);
        ActivityStack.getInstance().finishAll();
        clearCurrentUser();
        Intent toLoginUI = new Intent(context, LoginActivity.class);
        context.startActivity(toLoginUI);
    }

    /**
     * With a user and a callback it reports success; with only a callback it reports failure with
     * an empty loginName; with no callback nothing is sent. Every case ends by finishing all
     * tracked activities.
     */
    public static void notifyLoginResult() {
        Logger.log("enterGame:");
        AccountInfo curUser = AccountManager.getInstance().getCurrentUser();
        LoginResultCallback loginResultCallback = IpayOpenidApi.getInstance().mLoginResultCallback;
        if (null != curUser && loginResultCallback != null) {
            JSONObject json = new JSONObject();
            try {
                // An old user id other than -1 is reported as userID in place of the user id.
                if (curUser.getOldUserId() != -1) {
                    json.put("userID", curUser.getOldUserId());

                } else {
                    json.put("userID", curUser.getUserId());
                }
                json.put("loginName", curUser.getUsername());
                json.put("loginToken", curUser.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success payload looks like {"userID":..,"loginName":..,"loginToken":..}; a JSON
            // error is only printed and whatever was put is still sent.
            loginResultCallback.onLoginResult(IpayOpenidApi.LOGIN_SUCCESS, json.toString());
        } else if (loginResultCallback != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("loginName", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginResultCallback.onLoginResult(IpayOpenidApi.LOGIN_FAIL, json.toString());
        }
        // 关闭所有
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Nulls the last-user entry in storage and the in-memory current user; relies on context, so
     * only call after onCreate.
     */
    public final void clearCurrentUser() {
        AccountStorage storage = new AccountStorage(context);
        storage.putString(AccountManager.lastUserKey, null);
        AccountManager.getInstance().setCurrentUser(null);
    }

    @Override
    public void onBackPressed() {
        // Only delegates; subclasses override this to choose where back leads.
        super.onBackPressed();
    }

    public final void setDialogTitle(String title) {
        // The title view is looked up on every call instead of being cached.
        TextView masterTitle = (TextView) this.titleLayout.findViewById(ResourceHelper.getId(
                this, "dialog_master_title"));
        masterTitle.setText(title);
    }

    public final ImageView getBackButton() {
        return backButton;
    }

    public final ImageView getRightButton() {
        return this.rightButton;
    }

    public final void setRightButtonVisibility(int visibility) {
        this.rightButton.setVisibility(visibility);
    }

    /**
     * An inner class, so each timer holds a reference to its activity; it ticks every 1000 ms.
     */
    final class ResendTimer extends CountDownTimer {

        private TextView textView;
        private String originalText;
        private boolean finished = false;

        public ResendTimer(long millisInFuture, TextView timerTextView) {
            super(millisInFuture, 1000);
            textView = timerTextView;
            // The text at construction is kept so onFinish and resetTimer can restore it.
            originalText = textView.getText().toString();
        }

        /**
         * called at the interval which is passed to the constructor
         */
        @Override
        public final void onTick(long millisUntilFinished) {
            textView.setEnabled(false);
            // Integer division truncates, e.g. 59999 ms left shows 59.
            textView.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public final void onFinish() {
            // On finish the view is re-enabled with its original text.
            textView.setEnabled(true);
            textView.setText(originalText);
        }

        public final void resetTimer() {
            // Cancelling first stops further ticks and onFinish, then restores the view at once.
            cancel();
            textView.setEnabled(true);
            textView.setText(originalText);
        }
    }
}
