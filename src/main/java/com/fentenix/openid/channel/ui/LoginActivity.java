/*
 * Runs the login screen: account and password entry, a dropdown of stored accounts, and buttons
 * for login, registration, one-click registration and password recovery. onCreate builds the input
 * rows, wires the buttons, reads the forced-login flag, starts LoginHelper and preselects the
 * first stored account. Requests go through RequestDispatcher with ResultHandler, which on login
 * success stores the user with the remember-password choice and then either notifies the login
 * result or opens BindPhoneActivity. The autoFillPending flag records whether the password field
 * still holds a stored password, which is sent unchanged instead of being passed through
 * encryptPassword. Leaving without logging in reports LOGIN_FAIL to the registered callback,
 * unless forced login sends the user to the home screen.
 */
package com.fentenix.openid.channel.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.InputEvents.ActionListener;
import com.fentenix.openid.channel.util.LoginHelper;
import com.fentenix.openid.channel.util.NetworkUtils;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.response.AccountResponse;
import com.fentenix.openid.channel.response.LoginResponse;
import com.fentenix.openid.channel.widget.PasswordInput;
import com.fentenix.openid.channel.widget.UsernameInput;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends OpenIdBaseActivity implements
		View.OnClickListener {
	private static String TAG = LoginActivity.class.getSimpleName();
	// when true, the back key goes to the home screen instead of cancelling the login
	private boolean forceLogin = true;
	private Button registerButton;
	private Button loginButton;
	private Button oneClickRegisterButton;
	private TextView forgetPasswordView;
	private EditText accountEdit;
	private EditText passwordEdit;
	private UsernameInput accountInputView;
	private PasswordInput passwordInputView;
	private LinearLayout inputLayout;
	private CheckBox rememberPasswordCheckBox;
	private LoginHelper loginHelper;
	/**
	 * Also handed to AccountAdapter; arg1 -1 messages about removed accounts arrive here alongside
	 * server replies.
	 */
	private LoginActivity.ResultHandler handler = new ResultHandler(Looper.myLooper());
	/**
	 * Both start empty so the length checks in the listeners work before the user types anything.
	 */
	private String account = "";
	private String password = "";
	/**
	 * Elements are read as AccountInfo; its emptiness decides whether the dropdown arrow shows.
	 */
	private List savedAccounts;
	private TextView accountDropdownArrow;
	private ListView accountListView;
	private PopupWindow accountPopup;
	private AccountAdapter accountAdapter;
	/**
	 * The stored account last picked from the dropdown; its password is read whenever
	 * autoFillPending is true.
	 */
	private AccountInfo selectedAccount;
	/**
	 * True only after selectAccount fills a non-empty stored password, and cleared once the
	 * password text differs from it.
	 */
	private boolean autoFillPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						ResourceHelper.getLayoutId(this,
								"ipay_openid_activity_layout_login"),
						this.contentLayout);
		inputLayout = (LinearLayout) contentLayout.findViewById(ResourceHelper
				.getId(this, "login_input_layout"));
		savedAccounts = AccountManager.getInstance().getUserList();
		accountInputView = new UsernameInput(this, new ActionListener() {
			@Override
			public void onInputChanged() {
				account = accountEdit.getText().toString().trim()
						.replace(" ", "");
				// Only typing in the focused field clears the password; selectAccount sets the
				// password after the account, so even if this fires it cannot undo the fill.
				if (accountEdit.isFocused()) {
					passwordEdit.setText("");
				}
				// Login needs at least four account characters and six password characters; for
				// example "user" with "12345" stays disabled until a sixth character.
				if((account.length() >= 4)&&(password.length()>=6)){
					loginButton.setEnabled(true);
				}else{
					loginButton.setEnabled(false);
				}
			}
		});
		accountEdit = accountInputView.getEditText();
		inputLayout.addView(accountInputView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The row's action view is reused as the dropdown arrow and hidden when nothing is stored.
		accountDropdownArrow = accountInputView.getActionView();
		accountDropdownArrow.setBackgroundDrawable(null);
		if (savedAccounts.isEmpty()) {
			accountDropdownArrow.setVisibility(View.GONE);
		} else {
			accountDropdownArrow.setVisibility(View.VISIBLE);
		}
		Drawable drawable = ResourceHelper.getDrawable(this,
				"ipay_openid_arrow_down");
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		accountDropdownArrow.setCompoundDrawables(drawable, null, null, null);
		// The Boolean tag records whether the dropdown is open; a click while it is true only
		// closes it.
		accountDropdownArrow.setTag(false);
		accountDropdownArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Boolean)accountDropdownArrow.getTag()){
					hideAccountPopup();
					return;
				}
				accountDropdownArrow.setTag(true);
				Drawable drawable = ResourceHelper.getDrawable(context,
						"ipay_openid_arrow_up");
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				accountDropdownArrow.setCompoundDrawables(drawable, null,
						null, null);
				// The popup is built once and reused; its width is fixed from the input
				// container's measured width at the first open.
				if (accountPopup == null) {
					View popupView = LayoutInflater.from(LoginActivity.this)
							.inflate(
									ResourceHelper.getLayoutId(LoginActivity.this,
											"ipay_openid_account_listview_layout"),
									null);
					accountListView = (ListView) popupView
							.findViewById(ResourceHelper.getId(
									LoginActivity.this, "account_listview"));
					// The list is filled only when stored accounts exist, so the adapter stays
					// null for an empty list.
					if (savedAccounts != null && !savedAccounts.isEmpty()) {
						accountAdapter = new AccountAdapter(LoginActivity.this,
								savedAccounts, handler);
						accountListView.setAdapter(accountAdapter);
						accountListView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent,
									View view, int position, long id) {
								// Selecting fills the fields before the popup is dismissed; the
								// dismiss then restores the arrow through the dismiss listener.
								selectAccount(position);
								if (accountPopup != null
										&& accountPopup.isShowing())
									accountPopup.dismiss();
							}
						});
						resizeAccountList();
					}
					accountPopup = new PopupWindow(popupView,
							inputLayout.getMeasuredWidth(),
							LayoutParams.WRAP_CONTENT);
					// A background drawable lets outside touches and the back key dismiss the
					// popup on older platform versions.
					accountPopup.setBackgroundDrawable(new BitmapDrawable());
					accountPopup.setOutsideTouchable(true);
					accountPopup.setFocusable(true);
					accountPopup.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Every dismissal, by item choice or outside touch, goes through
							// hideAccountPopup so the tag and arrow icon reset.
							hideAccountPopup();
						}
					});
				}
				accountPopup.showAsDropDown(accountInputView);
				// With focus cleared, the account listener does not clear the password when a
				// selection fills the account field.
				accountEdit.clearFocus();
			}
		});

		passwordInputView = new PasswordInput(this, new ActionListener() {
			@Override
			public void onInputChanged() {
				password = passwordEdit.getText().toString().trim()
				.replace(" ", "");
				// Same enablement rule as the account listener, so whichever field changes last
				// decides the button state.
				if((account.length() >= 4)&&(password.length()>=6)){
					loginButton.setEnabled(true);
				}else{
					loginButton.setEnabled(false);
				}
				// Any edit that leaves other text than the stored password ends the stored-password
				// mode, so a retyped password gets encrypted.
				if (autoFillPending && !password.equals(selectedAccount.getPassword())) {
					autoFillPending = false;
				}
			}
		});
		passwordEdit = passwordInputView.getEditText();
		inputLayout.addView(passwordInputView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rememberPasswordCheckBox = (CheckBox) contentLayout
				.findViewById(ResourceHelper.getId(this,
						"remember_password_checkbox"));
		forgetPasswordView = (TextView) contentLayout.findViewById(ResourceHelper
                .getId(this, "forget_password"));
        forgetPasswordView.setOnClickListener(this);
		registerButton = (Button) contentLayout.findViewById(ResourceHelper
				.getId(this, "register_btn"));
		loginButton = (Button) contentLayout.findViewById(ResourceHelper.getId(
				this, "login_btn"));
		oneClickRegisterButton = (Button) contentLayout
				.findViewById(ResourceHelper
						.getId(this, "register_oneclick"));
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		oneClickRegisterButton.setOnClickListener(this);
		// Takes the AccountManager forced-login flag. When true, the right button is hidden and back
		// goes to the home screen.
		forceLogin = AccountManager.getInstance().isForcedLogin();
		if (forceLogin) {
			this.getRightButton().setVisibility(View.GONE);
		}
		// LoginHelper runs from here until finish stops it; its callback reports an event tagged
		// with the forced-login flag.
		loginHelper = new LoginHelper(this);
		loginHelper
				.setCallback(new LoginHelper.Callback() {
					@Override
					public void onTriggered() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("OpenIsForceLogin", forceLogin + "");
						EventReporter.report("100011",
								params);
					}
				});
		loginHelper.start();
		if(savedAccounts!=null&&!savedAccounts.isEmpty()) {
			// Preselecting the first stored account fills both fields and may set autoFillPending
			// before any user input.
			selectAccount(0);
		}
	}

	private void selectAccount(int pos) {
		selectedAccount = (AccountInfo) savedAccounts
				.get(pos);
		accountEdit.setText(selectedAccount.getUsername());
		// Places the cursor after the filled username.
		accountEdit.setSelection(accountEdit.getText().length());
		rememberPasswordCheckBox.setChecked(selectedAccount
				.isRememberPassword());
		if (selectedAccount.isRememberPassword()) {
			passwordEdit.setText(selectedAccount.getPassword());
			// A remembered but empty password does not enter stored-password mode, so it is
			// treated as typed text.
			if (selectedAccount.getPassword() != null
					&& !selectedAccount.getPassword().isEmpty()) {
				autoFillPending = true;
			}
		} else {
			passwordEdit.setText("");
		}
	}

	/**
	 * Caps the dropdown at three rows by measuring the first row; for example with rows 48 pixels
	 * high and five accounts the list is 144 pixels and scrolls, while two accounts keep
	 * wrap_content. With three or more accounts it needs accountAdapter, which exists once the
	 * popup has been opened.
	 */
	private void resizeAccountList() {
		if (savedAccounts.size() >= 3) {
			View listItem = accountAdapter.getView(0, null, accountListView);
			listItem.measure(0, 0);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					listItem.getMeasuredHeight() * 3);
			accountListView.setLayoutParams(params);
		} else {
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			accountListView.setLayoutParams(params);
		}
	}

	final class ResultHandler extends Handler {

		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			// The forced-login flag is attached to every event reported from this handler.
			HashMap<String, String> params = new HashMap<String, String>();
            params.put("OpenIsForceLogin", forceLogin + "");
			switch (msg.arg1) {
			// login succeeded
			case 16:
				AccountInfo accountInfo = AccountManager.getInstance()
						.getCurrentUser();	
				
				// The checkbox state at login time decides whether rememberUser keeps the password
				// for later autofill.
				accountInfo
						.setRememberPassword(rememberPasswordCheckBox
								.isChecked());
				
				AccountManager.getInstance().rememberUser(
						accountInfo);
				EventReporter.setUser(new EventReporter.StatisticsUser(accountInfo.getUsername(), accountInfo.getUserId()));
				EventReporter.report("100007",
						params);

				// A user with no mobile is checked against the local skip-binding choice. If not
				// skipped, BindPhoneActivity opens and this screen finishes. If skipped, the method
				// returns after notifyLoginResult, without reaching the finish call here.
				if (accountInfo.getMobile() != null) {
					notifyLoginResult();
				} else {
					boolean bindSkipped = new AccountStorage(
							LoginActivity.this).isBindPhoneSkipped(accountInfo
							.getUsername());
					if (bindSkipped) {
						notifyLoginResult();
						return;
					} else {
						startActivity(new Intent(LoginActivity.this,
								BindPhoneActivity.class));
					}
					LoginActivity.this.finish();
				}

				break;

			// login failed
			case 17:
				// Error 200 clears and focuses the account field, error 201 the password field;
				// other codes leave both fields as they are.
				int error = ((LoginResponse) msg.obj).getInfo().code;
				if (200 == error) {
					accountEdit.requestFocus();
					accountEdit.setText("");
				} else if (201 == error) {
					passwordEdit.requestFocus();
					passwordEdit.setText("");
				}
				
				break;
				
			// one-click registration succeeded
			case 38:
	            AccountResponse response = (AccountResponse) msg.obj;
	            // A null response returns before the screen is left, so the user can retry.
	            if (response == null) {
	                return;
	            }
	            // The new account is passed to OneRegisterActivity as the "curUser" extra, built
	            // from the registration response.
	            Intent intent = new Intent(context, OneRegisterActivity.class);
	            AccountInfo oneTapUser = new AccountInfo();
	            oneTapUser.updateFromInfo(response);
	            intent.putExtra("curUser", oneTapUser);
	            context.startActivity(intent);
	            finish();
			    EventReporter.report("100019", params);
				break;				
			// one-click registration failed
			case 39:{
				    EventReporter.report("100020", params);
				}
				break;
			// an account was removed from the saved list
			case -1: {
					if (savedAccounts.isEmpty()) {
						accountDropdownArrow.setVisibility(View.GONE);
					} else {
						accountDropdownArrow.setVisibility(View.VISIBLE);
					}
					resizeAccountList();
					// msg.obj holds the removed username; if it is the account in the field, both
					// fields are cleared and the dropdown closes.
					String removedUserName = (String) msg.obj;
					if(account.equals(removedUserName)) {
						accountEdit.setText("");
						passwordEdit.setText("");
						hideAccountPopup();
					}
				}
				break;

			default:
			}
		}
	}

	/**
	 * Resets the open tag and down arrow even when the popup is already dismissed, so it can run
	 * from the dismiss listener without dismissing twice.
	 */
	protected final void hideAccountPopup() {
		if (accountPopup != null && accountPopup.isShowing())
			accountPopup.dismiss();
		accountDropdownArrow.setTag(false);
		Drawable downDrawable = ResourceHelper.getDrawable(context,
				"ipay_openid_arrow_down");
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
				downDrawable.getMinimumHeight());
		accountDropdownArrow.setCompoundDrawables(downDrawable, null, null,
				null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup is closed before the configuration changes because its width was fixed from
		// the earlier layout.
		hideAccountPopup();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by resource id; the dropdown arrow has its own listener and never
		// reaches here.
		int id = v.getId();
		if (id == ResourceHelper.getId(this, "register_btn")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("OpenIsForceLogin", forceLogin + "");
			EventReporter.report("100008",
					params);
			LoginActivity.this.startActivity(new Intent(
					LoginActivity.this, RegisterActivity.class));
			LoginActivity.this.finish();
		} else if (id == ResourceHelper.getId(this, "login_btn")) {
			password = passwordEdit.getText().toString().trim()
					.replace(" ", "");
			LoginRequest loginRequest;
			// A stored password is sent as it was saved, while a typed one goes through
			// encryptPassword first.
			if(autoFillPending) {
				password = selectedAccount.getPassword();
			} else {
				password = RequestDispatcher.encryptPassword(password);								
			}
			loginRequest = new LoginRequest(1,
					AccountManager.appId, account, password);
			RequestDispatcher.getInstance().login(this,
					loginRequest, handler);
		} else if (id == ResourceHelper.getId(this, "register_oneclick")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("OpenIsForceLogin", forceLogin + "");
			EventReporter.report("100009",
					params);
			// One-click registration sends only the app id and the device id.
			String androidId = NetworkUtils.getDeviceId();
			RegisterRequest oneClickRequest = new RegisterRequest(
					AccountManager.appId, androidId);
			RequestDispatcher.getInstance().register(this,
					oneClickRequest, handler);
		} else if (id == ResourceHelper.getId(this, "forget_password")) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("OpenIsForceLogin", forceLogin + "");
			EventReporter.report("100010",
					params);
			Intent it = new Intent(this, FindPasswordActivity.class);
			// The current account text prefills the recovery screen, and this screen finishes so
			// back there reopens a fresh login screen.
			it.putExtra("account", account);
			startActivity(it);
			finish();
		}
	}

	/**
	 * Reports an event and, when a login callback is registered, sends LOGIN_FAIL with a JSON
	 * object holding the current account text under "loginName".
	 */
	@Override
	public final void exitActivity() {
		EventReporter
				.report("100012", null);
		LoginResultCallback callback = IpayOpenidApi.getInstance().mLoginResultCallback;
		if (callback != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("loginName", account);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onLoginResult(IpayOpenidApi.LOGIN_FAIL,
					data.toString());
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// With forced login, back opens the home screen and this activity stays alive; otherwise
		// the login is cancelled through exitActivity.
		if (forceLogin) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("OpenIsForceLogin", forceLogin + "");
			EventReporter.report("100006",
					params);
		} else {
			exitActivity();
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
	    // LoginHelper is stopped before the activity finishes and nulled so a repeated finish call
	    // skips it.
	    if(loginHelper!=null){
	        loginHelper.stop();
            loginHelper=null;
	    }
		super.finish();
	}
}
