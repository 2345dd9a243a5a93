/*
 * Runs a password-recovery screen: the user enters an account, requests an SMS code, types the
 * six-digit code and submits it, and a successful check opens ModifyPasswordActivity with the
 * returned user id. onCreate builds the account and code rows inside the inflated input container
 * and routes clicks to onClick, which sends SendSmsRequest or VerifySmsRequest through
 * RequestDispatcher with ResultHandler as the reply target. ResultHandler picks the outcome from
 * msg.arg1 and calls the matching private method on the handler's thread. The codeSent flag ties
 * the steps together: a get-code click sets it, a failed send or an account edit made while the
 * countdown is showing clears it, and submit enables only while it is true. A ResendTimer bound to
 * the get-code button is started on each request and is reset on failure or account change and
 * cancelled in finish.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents.ActionListener;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.response.SmsResponse;
import com.fentenix.openid.channel.state.InputItem;
import com.fentenix.openid.channel.widget.CommonDialog;
import com.fentenix.openid.channel.widget.InputView;
import com.fentenix.openid.channel.widget.UsernameInput;

public class FindPasswordActivity extends OpenIdBaseActivity implements
		View.OnClickListener {
	private static String TAG = FindPasswordActivity.class.getSimpleName();
	private UsernameInput accountInputView;
	private InputView verifyCodeView;
	private EditText accountEdit;
	private EditText verifyCodeEdit;
	private Button submitButton;
	private TextView getCodeButton;
	private LinearLayout inputLayout;
	/**
	 * Built during construction with the constructing thread's looper, so server replies are
	 * handled on that thread and may touch views directly.
	 */
	private ResultHandler handler = new ResultHandler(Looper.myLooper());
	private InputItem verifyCodeModel;
	private ResendTimer countDownTimer;
	/**
	 * True from a get-code click until the send fails or the account changes while the countdown
	 * shows; submit cannot enable while it is false.
	 */
	private boolean codeSent;
	private boolean counting = false;
	/**
	 * Account text with outer whitespace trimmed and inner spaces removed; it is recomputed on
	 * every edit and is the value sent in both requests.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRightButtonVisibility(View.GONE);
		this.setDialogTitle(ResourceHelper.getString(this,
				"ipay_openid_find_password"));
		this.getBackButton().setVisibility(View.VISIBLE);
		// The back button shares onClick, which recognises it by resource id rather than by
		// reference.
		this.getBackButton().setOnClickListener(this);
		// inflate with a non-null root returns that root, so this local is the inherited content
		// container, not the layout's own top view.
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceHelper.getLayoutId(this,
								"ipay_openid_activity_layout_common"),
						this.contentLayout);

		inputLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper
				.getId(this, "login_input_layout"));
		accountInputView = new UsernameInput(this, new ActionListener() {
			@Override
			public void onInputChanged() {
				account = accountEdit.getText().toString().trim()
						.replace(" ", "");
				// A changed get-code label plus codeSent means a code was already requested for
				// the previous account text, so that code is dropped: the timer is reset, the
				// masked-phone tip and code field are cleared and submit is disabled.
				if (!getCodeButton.getText().equals(
						ResourceHelper
								.getString(context, "ipay_openid_get_verifycode"))
						&& codeSent) {
					Toast.makeText(
							context,
							ResourceHelper.getString(context,
									"ipay_openid_account_changed_hint"),
							Toast.LENGTH_SHORT).show();
					codeSent = false;
					if (countDownTimer != null) {
						countDownTimer.resetTimer();
					}
					accountInputView.setTip("");
					verifyCodeEdit.setText("");
					submitButton.setEnabled(false);
				}
				// Four characters is the minimum to request a code; for example "ab c d" becomes
				// "abcd" and enables the button.
				if (account.length() >= 4) {
					getCodeButton.setEnabled(true);
				} else {
					getCodeButton.setEnabled(false);
				}
			}
		});
		accountInputView.getLabel().setText(
				ResourceHelper.getString(this, "ipay_openid_login_username"));
		accountInputView.getLabel().setCompoundDrawables(null, null, null, null);
		accountEdit = accountInputView.getEditText();
		inputLayout.addView(accountInputView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The model supplies the code row's title, hint and action label; the label stored as tag
		// matches the text compared in the account listener.
		verifyCodeModel = new InputItem();
		verifyCodeModel.setTitle(ResourceHelper.getString(this,
				"ipay_openid_verifycode"));
		verifyCodeModel.setMessage(ResourceHelper.getString(this,
				"ipay_openid_verifycode_input_hint"));
		verifyCodeModel.markDone();
		verifyCodeModel.setTag(ResourceHelper.getString(this,
				"ipay_openid_get_verifycode"));
		verifyCodeView = new InputView(this, verifyCodeModel,
				new ActionListener() {
					@Override
					public void onInputChanged() {
						int accountLength = accountEdit.getText().toString()
								.trim().replace(" ", "").length();
						int codeLength = verifyCodeEdit.getText().toString()
								.trim().replace(" ", "").length();
						// All three conditions are needed: for example account "user1" with code
						// "12345" keeps submit disabled until the sixth digit is typed, and stays
						// disabled if no code was requested.
						if (accountLength >= 4 && codeLength == 6
								&& codeSent) {
							submitButton.setEnabled(true);
						} else {
							submitButton.setEnabled(false);
						}
					}
				});
		getCodeButton = verifyCodeView.getActionView();
		getCodeButton.setVisibility(View.VISIBLE);
		getCodeButton.setText(ResourceHelper.getString(this,
				"ipay_openid_get_verifycode"));
		getCodeButton.setOnClickListener(this);
		verifyCodeEdit = verifyCodeView.getEditText();
		// The six-character cap matches the exact length of six that enables submit, so the code
		// can never be longer.
		verifyCodeEdit.setFilters(new InputFilter[] { new LengthFilter(6) });
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputLayout.addView(verifyCodeView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		submitButton = (Button) contentLayout.findViewById(ResourceHelper.getId(
				this, "submit_btn"));
		submitButton.setOnClickListener(this);
		submitButton.setText(ResourceHelper.getString(this,
				"ipay_openid_submit_verifycode"));
		contentLayout.findViewById(ResourceHelper.getId(this, "tip_layout"))
				.setVisibility(View.GONE);
		account = getIntent().getStringExtra("account");
		// The "account" extra comes from the login screen; a missing extra leaves the field empty.
		accountEdit.setText(account == null ? "" : account);
		// Created last because it needs getCodeButton, which the code row only provides after it
		// is built.
		countDownTimer = new ResendTimer(timeout, getCodeButton);
	}

	/**
	 * msg.arg1 chooses the outcome, msg.obj carries the response and msg.arg2 carries an error
	 * code or user id; other arg1 values are ignored.
	 */
	final class ResultHandler extends Handler {
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.arg1) {
			// verification code sent
			case 32:
				sendSmsSucc((SmsResponse) msg.obj);
				break;
			// sending the verification code failed
			case 33:
				sendSmsFail((SmsResponse) msg.obj, msg.arg2);
				break;
			// verification code accepted
			case 34:
				verifySmsSucc(msg.arg2);
				break;
			}
		}
	}

	private void sendSmsSucc(SmsResponse resp) {
		String mobile = resp.getMobile();
		// Needs a non-null number of at least 7 characters. Example: "13812345678" keeps its
		// first 3 and its characters from index 7 and is shown as "138****5678".
		mobile = mobile == null ? "" : mobile.substring(0, 3) + "****" + mobile.substring(7);
		mobile = ResourceHelper.getString(this,
				"ipay_openid_has_bind_phone")
				+ mobile;
		// The tip stays under the account field until an account change or a new success replaces
		// it.
		accountInputView.setTip(mobile);
	}

	private void verifySmsSucc(int userId) {
		Toast.makeText(context,
				ResourceHelper.getString(context, "ipay_openid_set_new_password"),
				Toast.LENGTH_SHORT).show();
		Intent it = new Intent(context, ModifyPasswordActivity.class);
		it.putExtra("UserID", userId);
		context.startActivity(it);
		// Finishing also cancels the timer through the finish override, and back from the next
		// screen does not return here.
		FindPasswordActivity.this.finish();
	}

	/**
	 * A failed send frees the get-code button by resetting the timer and clears codeSent so the
	 * submitted code cannot enable submit.
	 */
	private void sendSmsFail(SmsResponse resp, int errorCode) {
		String message = resp.getInfo().message;
		// 214: the account has no bound phone
		if (errorCode == 214) {
			showBoundPhoneHint(message);
		}
		if (countDownTimer != null) {
			countDownTimer.resetTimer();
		}
		codeSent = false;
	}

	/**
	 * Shows a dialog with the server message followed by a tappable service number; tapping opens
	 * the dialer prefilled with a tel: URI rather than placing the call.
	 */
	public final void showBoundPhoneHint(String detail) {
		CommonDialog boundPhone = new CommonDialog(context, null, detail);
		final String tel = ResourceHelper.getString(context,
				"ipay_openid_server_phone_number");
		SpannableString span = new SpannableString(tel);
		span.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint tp) {
				super.updateDrawState(tp);
				tp.setColor(context.getResources().getColor(
						ResourceHelper.getColorId(context, "ipay_openid_textbtn_normal_color")));
				tp.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + tel));
				context.startActivity(intent);
			}
		}, 0, tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight stops the tapped number from flashing a selection background.
		boundPhone.getDetailView().setHighlightColor(Color.TRANSPARENT);
		boundPhone.getDetailView().append(span);
		// Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpan.
		boundPhone.getDetailView().setMovementMethod(
				LinkMovementMethod.getInstance());
		boundPhone.show();
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			EventReporter.report("100044", null);
			VerifySmsRequest verifyRequest = new VerifySmsRequest(account,
					verifyCodeEdit.getText().toString(), AccountManager.appId);
			// The reply arrives as arg1 34 with the user id in arg2.
			RequestDispatcher.getInstance().queryUserId(this, verifyRequest,
					handler);
		} else if (v == getCodeButton) {
			EventReporter.report("100043", null);
			// The countdown starts before the request is sent and codeSent is set at once; a
			// failed reply later undoes both through sendSmsFail.
			if (countDownTimer != null) {
				countDownTimer.start();
				counting = true;
			}
			SendSmsRequest req = new SendSmsRequest(account,
					AccountManager.appId);
			RequestDispatcher.getInstance().sendSms(this, req,
					handler);
			codeSent = true;
		} else if(v.getId() == ResourceHelper.getId(this, "iv_left_button_back")) {
                EventReporter.report("100042", null);
                onBackPressed();
        }
	}

	@Override
	public void onBackPressed() {
		// Back always opens the login screen explicitly instead of returning to whatever was below
		// this one.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void finish(){
	    // Nulling the timer after cancelling it makes the null checks elsewhere skip it once the
	    // screen is closing.
	    super.finish();
	    if(countDownTimer!=null){
	        countDownTimer.cancel();
	        countDownTimer = null;
	    }
	}
}
