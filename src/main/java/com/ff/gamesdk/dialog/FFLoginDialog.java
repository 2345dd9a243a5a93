/*
 * Runs the SDK login dialog. It first picks an opening screen: an auto-login screen when a stored
 * key exists, or otherwise the account form after fetching login history. From there it switches
 * among the account, phone-code, register, guest-result and sub-account screens, and reports the
 * outcome to an FFLoginCallback. Network replies arrive in FF_RequestCallback objects that only
 * post message codes, so all view and state changes happen in onHandleMessage. Every login path
 * ends in MSG_LOGIN_ACCOUNT, which settles a game sub-account id and then runs MSG_LOGIN_SUCCESS
 * to persist the account, notify the caller and dismiss. A static hasShowDialog flag allows one
 * showing instance and gates message handling, and processingFlag keeps requests from overlapping.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.FFSubAccountModel;
import com.ff.gamesdk.model.HistoryModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.PhoneUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The dialog is its own OnClickListener. onClick compares the clicked id with ids resolved by
 * name, so every widget bound in init routes through one method.
 */
public class FFLoginDialog extends FFBaseDialog implements OnClickListener {

	/**
	 * 登录帐号处理
	 */
	public static final int MSG_LOGIN_ACCOUNT = 1002;

	/**
	 * 更新获取验证码倒计时
	 */
	public static final int MSG_UPDATE_GETCODE = 1003;

	/**
	 * 登录成功
	 */
	public static final int MSG_LOGIN_SUCCESS = 1004;

	/**
	 * 帐号自动登录
	 */
	public static final int MSG_AUTO_LOGIN = 1005;

	/**
	 * 帐号自动登录失败
	 */
	public static final int MSG_AUTO_LOGIN_FAILURE = 1006;

	/**
	 * 删除项成功
	 */
	public static final int MSG_DEL_ITEM_SUCCESS = 1007;

	/**
	 * Carries a code string in msg.obj. Handling it fills the code field and submits the phone
	 * login at once.
	 */
	public static final int MSG_SET_CODE = 1008;

	/**
	 * 拉历史帐号、手机列表失败
	 */
	public static final int MSG_GET_HISTORY_FAILURE = 1011;

	/**
	 * 拉历史帐号、手机列表成功
	 */
	public static final int MSG_GET_HISTORY_SUCCESS = 1012;

	public static final int MSG_TEXT_CHANGED = 1015;

	/**
	 * 试玩成功
	 */
	public static final int MSG_TRY_SUCCESS = 1017;

	/**
	 * 选择子账号成功
	 */
	public static final int MSG_SELECT_SUB = 1018;

	private static final String TAG = "FFLoginDialog ";

	/**
	 * Password hash taken from a history entry and shown in the password field. doEnter compares
	 * the field with it to decide whether to send the typed password or this hash. Empty means no
	 * stored hash is in play.
	 */
	private String showPwMd5 = "";

	/**
	 * Account text last used or chosen. It is prefilled into the account field, saved under
	 * KEY_USER_LAST_ACCOUNT on success, and overwritten by each login path with what that path
	 * submits.
	 */
	private String lastAccount = "";

	/**
	 * Countdown length for the get-code button, counted in handler ticks of one second.
	 */
	private int CODE_TIME_MAX = 60;

	/**
	 * Remaining countdown value; 0 means the get-code button is usable. It is decremented only by
	 * MSG_UPDATE_GETCODE.
	 */
	private int getCodeTime = 0;

	/**
	 * 是否显示窗口标记
	 */
	public static boolean hasShowDialog = false;

	protected int initLayoutId = 0;

	/**
	 * Whatever the constructor stores here, onAttachedToWindow replaces it with the
	 * KEY_IS_AUTO_LOGIN preference (default true) before the value is read.
	 */
	protected boolean autoLoginFlag = true;

	/**
	 * Set when the user taps the logout plate on the auto-login screen. It is checked before and
	 * after the auto-login request, so a pending or in-flight auto login turns into a failure.
	 * Each attach resets it to false.
	 */
	protected boolean autoLoginOut = false;

	/**
	 * Owning activity, used for resource lookups, toasts, starting activities, preferences and the
	 * UI-thread callback in doClose.
	 */
	Activity act;

	FFLoginCallback mLoginCallback;

	/**
	 * Account being logged in. It is loaded from FFSDK on attach, replaced by each successful
	 * reply, and given a user_game_id before MSG_LOGIN_SUCCESS stores it.
	 */
	FFAccountModel mAccount;

	/**
	 * Built in the constructor, registered in onCreate and unregistered in onStop, together with
	 * the SMS broadcast receiver.
	 */
	private SmsContentObserver mSmsContentObserver;

	/**
	 * Lost-password link read from conf1's "l_url". When it is empty, init hides the lost-password
	 * button.
	 */
	private String lostUrl = "";

	/**
	 * Agreement link read from conf1's "a_url". When it is empty, init hides the agreement text.
	 */
	private String agreementUrl = "";

	/**
	 * Runs on the base dialog's handler and carries out every screen change requested by request
	 * callbacks and clicks. While the static hasShowDialog is false, every message is dropped, so
	 * replies that arrive after the dialog has closed do nothing.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		if (!hasShowDialog) {
			return;
		}
		switch (msg.what) {
		// Settles which game sub-account to enter. An id that is already set goes straight to
		// success; auto login keeps the id it used. Otherwise user_game_info is parsed: exactly
		// one entry is taken automatically, several entries open the picker screen, and an empty
		// or unparsable list only shows a request-error toast and leaves the current screen.
		case MSG_LOGIN_ACCOUNT:

			if (mAccount != null) {
				if (!StringUtils.isNull(mAccount.getUser_game_id())) {
					sendMessage(MSG_LOGIN_SUCCESS);
				} else {
					ArrayList lists = (ArrayList) JsonUtils.bindDataList(mAccount.getUser_game_info(),
							FFSubAccountModel.class);

					if (lists != null && lists.size() == 1) {
						// The break skips the multi-entry check and the error toast below.
						mAccount.setUser_game_id(((FFSubAccountModel) lists.get(0)).getId());
						sendMessage(MSG_LOGIN_SUCCESS);
						break;

					}

					if (lists != null && lists.size() > 1) {
						// The picker screen is pushed onto the back stack, but goBackView on this
						// screen closes the dialog instead of popping.
						goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_select_subaccount"), null)
								, true, VIEW_TAG_SUB_ACCOUNT);
						break;
					}
					ToastUtil.showToast(act, getStringId("ff_string_request_error"));

				}
			}
			break;

		// Posted one second after the auto-login screen appears. If logout was tapped in the
		// meantime, nothing happens here, because the tap itself already posted
		// MSG_AUTO_LOGIN_FAILURE.
		case MSG_AUTO_LOGIN:
			if (mAccount != null) {
				if (!autoLoginOut)
					doAutoLogin(mAccount.getAutokey(), mAccount.getUser_game_id());// 自动登陆
			} else {
				sendMessage(MSG_AUTO_LOGIN_FAILURE);
			}
			break;

		// Final step of every login path: it saves the account, notifies the caller and closes the
		// dialog.
		case MSG_LOGIN_SUCCESS:
			if (act != null)
				QTMIViewManager.initMI(act);
			// The config request is asynchronous and only stores its result. The banner check
			// below therefore sees only a config that was already present.
			if (FFSDK.getSdkConfig(act) == null) {
				FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getSdkConfigsUrl(), "") {
					@Override
					protected void onSuccess(Map hashMap) {
						String result = (String) hashMap.get("data");
						if (!StringUtils.isNull(result))
							FFSDK.setSdkConfig(act, result);
					}
				});
			}

			// Builds the banner address from conf6's f_url plus query parameters. For example,
			// f_url "X" becomes "X?token=…&gid=…&ugid=<game id>&phoneModel=…&channel=…", which is
			// opened in the SDK web dialog.
			if (FFSDK.getSdkConfig(act) != null && mAccount != null) {
				String login_dialog_banner = FFSDK.getSdkConfig(act).getConf6();
				if (!StringUtils.isNull(login_dialog_banner)) {
					String f_url = JsonUtils.getValue(login_dialog_banner, "f_url");
					if (!StringUtils.isNull(f_url)) {
						StringBuilder builder = new StringBuilder(f_url);
						builder.append("?").append("token").append("=").append(Config.TOKEN);
						builder.append("&").append("gid").append("=").append(Config.getAPPID());
						builder.append("&").append("ugid").append("=").append(mAccount.getUser_game_id());
						builder.append("&").append("phoneModel").append("=").append(PhoneUtils.getPhoneModel());
						builder.append("&").append("channel").append("=").append(ManifestUtil.getMarketCode());
						FFSDK.ff_showWebDialog(act, builder.toString());
					}
				}
			}

			// Hands the account to FFSDK and stores the last account text in preferences, so the
			// next opening prefills the account field.
			if (mAccount != null) {
				FFSDK.setAccount(act, mAccount);

				if (!StringUtils.isNull(lastAccount))
					SPUtil.setSP(act, "KEY_USER_LAST_ACCOUNT", lastAccount + "");

			}

			if (mAccount != null) {
				// Also writes the account JSON to the shared file. onAttachedToWindow reads it
				// back when FFSDK holds neither an auto-login key nor a game id.
				String fileJson = mAccount.getJsonStr();
				FileUtil.writeFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), fileJson);
				String userID = mAccount.getUser_game_id();
				Map map = new HashMap<>();
				map.put("userid", userID);

				LogDebugger.info("userid", userID);

				// The comeback format string receives the shown account name and is rendered as
				// HTML in a two-second toast at the top of the screen.
				String comeBack = act.getString(getStringId("ff_string_comeback"));
				comeBack = String.format(comeBack, mAccount.getShowAccount());
				Drawable drawable = act.getResources().getDrawable(getDrawableId("ff_launcher"));
				ToastUtil.showTopToast(act, Html.fromHtml(comeBack), drawable, 2 * 1000);

				// Reports success code 0 with an empty message and a map holding only "userid".
				if (mLoginCallback != null)
					mLoginCallback.callback(0, "", map);

			}

			// getBindphone must be non-null at this point. A value of "1" opens the bind-phone
			// dialog after login.
			if (mAccount != null && mAccount.getBindphone().equalsIgnoreCase("1")) {
				FFSDK.ff_showBindPhoneDialog(act, mAccount);
			}

			// The static flag is reset before dismissing so that a later show() call is allowed
			// through.
			hasShowDialog = false;
			dismiss();

			break;

		// Code taken from an SMS. After filling the field, doEnterPhone submits without a tap. It
		// does nothing if a request is already running or the phone field is not bound.
		case MSG_SET_CODE:
			if (msg.obj != null) {
				String code = (String) msg.obj;
				if (ff_edit_login_code != null) {
					ff_edit_login_code.setText(code);
					doEnterPhone();
				}
			}
			break;

		// Countdown tick. Example: doSendSMS sets 60 and posts a tick at once, so the button shows
		// 59 immediately, 58 a second later, and so on. The tick that reaches 0 restores the
		// get-code label and clickability, about 59 seconds after the first tick.
		case MSG_UPDATE_GETCODE:
			getCodeTime--;
			if (getCodeTime > 0) {
				if (ff_btn_login_get_code != null) {
					ff_btn_login_get_code.setClickable(false);
					ff_btn_login_get_code.setText("    " + getCodeTime + "    ");
				}
				// One tick pending at a time, even when a send-code reply posted one meanwhile.
				removeMessages(MSG_UPDATE_GETCODE);
				sendMessageDelayed(MSG_UPDATE_GETCODE, 1000);
			} else {
				getCodeTime = 0;
				if (ff_btn_login_get_code != null) {
					ff_btn_login_get_code.setClickable(true);
					ff_btn_login_get_code.setText(ResourceUtil.getStringId(act, "ff_string_get_code"));
				}
			}
			break;

		// Both outcomes end on the account form. Only a decrypted payload of at least two
		// characters is parsed as history. Failure posts no obj, so result is null and the form
		// opens with whatever lists are already held.
		case MSG_GET_HISTORY_FAILURE:
		case MSG_GET_HISTORY_SUCCESS: {
			String result = (String) msg.obj;
			if (StringUtils.isNull(result) || result.length() < 2) {
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_account"), null), true,
						VIEW_TAG_INPUT_ACCOUNT);
			} else {
				// Replaces the history list. A parse that yields null leaves histories null, and
				// init then hides the history arrow.
				histories = (ArrayList) JsonUtils.bindDataList(result, HistoryModel.class);

				if (histories != null) {
					// Prefills from the newest entry only when no last account was restored from
					// preferences.
					if (histories.size() > 0 && StringUtils.isNull(lastAccount)) {
						lastAccount = ((HistoryModel) histories.get(0)).getShowAccount();
						showPwMd5 = ((HistoryModel) histories.get(0)).getPasswdmd5();
					}

					if (histories.size() > 0) {
						// phones is rebuilt as the subset of histories that carry a phone number.
						// Both lists hold the same HistoryModel objects.
						if (phones == null) {
							phones = new ArrayList<>(1);
						}
						if (phones != null)
							phones.clear();

						int size = histories.size();

						for (int i = 0; i < size; i++) {
							if (!StringUtils.isNull(((HistoryModel) histories.get(i)).getPhone())) {
								phones.add(histories.get(i));
							}
						}
					}
				}

				goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_account"), null), true,
						VIEW_TAG_INPUT_ACCOUNT);

			}

		}
			break;

		// obj is the digital value of the entry the server just deleted.
		case MSG_DEL_ITEM_SUCCESS:
			delItemView((String) msg.obj);
			break;

		// Clears the account in FFSDK and in the shared file, then reloads history, which ends on
		// the account form. This path is reached on logout, on failed auto login and on failed
		// sub-account binding.
		case MSG_AUTO_LOGIN_FAILURE:
			FFSDK.setAccount(act, null);
			FileUtil.writeFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), "");
			doCheck();
			break;

		// Guest play succeeded. The result screen shows the generated account before the user
		// continues.
		case MSG_TRY_SUCCESS:
			goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_result"), null), true,
					VIEW_TAG_RESULT);
			break;

		// obj is the sub-account id to bind; a null obj is ignored.
		case MSG_SELECT_SUB:
			if (msg.obj != null) {
				String subId = (String) msg.obj;
				doSelectSubAccount(subId);
			}
			break;

		}
	}

	/**
	 * Back is always consumed and routed to goBackView, which may close the dialog and report
	 * -100.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackView();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 登录界面的构造方法，需要登录的Activity的引用，主题，登录回调的监听器。
	 * 
	 * @param context
	 *            ：需要登录的Activity的引用。
	 * @param themeResId
	 *            ：主题。
	 * @param loginCallback
	 *            ：登录回调。
	 */

	public FFLoginDialog(Activity context, int themeResId, FFLoginCallback loginCallback) {
		// Delegates with extraFlag 0 and auto login on.
		this(context, themeResId, 0, true, loginCallback);
	}

	/**
	 * 登录界面的构造方法，需要登录的Activity的引用，主题，登录回调的监听器。
	 * 
	 * @param context
	 *            ：需要登录的Activity的引用。
	 * @param themeResId
	 *            ：主题。
	 * @param extraFlag
	 *            ：预留标记，暂未使用，直接默认为0即可。
	 * @param autoLoginFlag
	 *            ：自动登录标记。
	 * @param loginCallback
	 *            ：登录回调。
	 */

	public FFLoginDialog(Activity context, int themeResId, int extraFlag, boolean autoLoginFlag,
			FFLoginCallback loginCallback) {
		// setOwnerActivity is needed because onCreate and onStop register and unregister through
		// getOwnerActivity.
		super(context, themeResId);
		act = context;
		setOwnerActivity(act);
		mLoginCallback = loginCallback;
		this.autoLoginFlag = autoLoginFlag;
		// Touching outside does not cancel, so the dialog ends only through doClose, the back key
		// or login success.
		setCanceledOnTouchOutside(false);

		try {
			// The Handler belongs to the thread running the constructor, and onChange is delivered
			// there. If construction throws, the observer stays null.
			mSmsContentObserver = new SmsContentObserver(context, new Handler());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recreates the back stacks on each creation, starts SMS listening through both a broadcast
	 * receiver and a provider observer, and reads the lost-password and agreement links from
	 * conf1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backLayouts = new ArrayList();
		backLayouts.clear();

		backViewTags = new ArrayList();
		backViewTags.clear();

		Activity activity = getOwnerActivity();
		if (activity != null) {
			try {
				IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				// Maximum priority places this receiver ahead of others for the ordered SMS
				// broadcast.
				smsFilter.setPriority(Integer.MAX_VALUE);
				activity.registerReceiver(mHandleSMSReceiver, smsFilter);

				// notifyForDescendants is true, so a change anywhere under the SMS provider path
				// triggers onChange.
				activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
						mSmsContentObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (FFSDK.getSdkConfig(activity) != null) {

			String loginLinks = FFSDK.getSdkConfig(activity).getConf1();
			if (!StringUtils.isNull(loginLinks)) {
				lostUrl = JsonUtils.getValue(loginLinks, "l_url");
				agreementUrl = JsonUtils.getValue(loginLinks, "a_url");
			}

		}

	}

	/**
	 * Pulls a six-character code from each incoming message. Each PDU is parsed and checked on its
	 * own, so a code that spans two parts of a long message is not joined.
	 */
	private final BroadcastReceiver mHandleSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras == null) {
					return;
				}
				Object[] pdus = (Object[]) extras.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
				for (int i = 0; i < messages.length; i++) {
					SmsMessage message = messages[i];
					String str = message.getDisplayMessageBody();
					if (!StringUtils.isNull(str)) {
						if (str.indexOf("验证码") >= 0) {
							// The code is the six characters right after the keyword. Example:
							// keyword at index 5 gives position 8; the body must then be at least
							// 14 characters long, and characters 8 to 13 are taken.
							int position = str.indexOf("验证码") + 3;
							// 验证码之后不足6位时不截取
							if (str.length() >= position + 6) {
								String text = str.substring(position, position + 6);
								setCode(text);
							}

						}
					}
					LogDebugger.println("来信号码：" + message.getDisplayOriginatingAddress() + "\n短信内容："
							+ message.getDisplayMessageBody());
				}
			}
		}
	};

	/**
	 * Second source of codes alongside the receiver. On any SMS provider change it reads the
	 * newest inbox message and applies the same six-character extraction. When both fire for one
	 * message, setCode posts twice, and doEnterPhone's processingFlag check stops the second
	 * submit while the first is running.
	 */
	public class SmsContentObserver extends ContentObserver {
		private Context context;

		public SmsContentObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			String sms = getSmsInPhone();

			if (!StringUtils.isNull(sms)) {
				if (sms.indexOf("验证码") >= 0) {
					int position = sms.indexOf("验证码") + 3;
					// 验证码之后不足6位时不截取
					if (sms.length() >= position + 6) {
						String text = sms.substring(position, position + 6);
						setCode(text);
					}

					LogDebugger.println("短信内容：" + sms);
				}
			}
		}

		/**
		 * Queries the inbox (type "1") newest first and returns the first row's body. With no rows
		 * it returns "no result!", which never contains the keyword. If the query throws,
		 * including on a null cursor, it returns an empty string.
		 */
		public String getSmsInPhone() {
			final String SMS_URI_ALL = "content://sms/";

			StringBuilder smsBuilder = new StringBuilder();
			try {
				ContentResolver cr = context.getContentResolver();
				String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };
				Uri uri = Uri.parse(SMS_URI_ALL);
				Cursor cur = cr.query(uri, projection, "type = ?", new String[] { "1" }, "date desc");

				if (cur.moveToFirst()) {
					int smsbodyColumn = cur.getColumnIndex("body");

					smsBuilder.append(cur.getString(smsbodyColumn));
				} else {
					smsBuilder.append("no result!");
				}
				cur.close();

			} catch (Exception e) {
				LogDebugger.error("Exception in getSmsInPhone", e.getMessage());
			}

			return smsBuilder.toString();
		}

	}

	/**
	 * Binds whichever widgets exist in the view just set. findViewById returns null for ids absent
	 * from the current layout, so every step is null-checked and one method serves all screens.
	 * The title depends on currentViewTag, so that tag must be set first; on attach it is still
	 * null, which gives the account title.
	 */
	private void init(View view) {

		ff_topbar_txt_title = (TextView) view.findViewById(getRId("ff_topbar_txt_title"));
		ff_topbar_img_right = (ImageView) view.findViewById(getRId("ff_topbar_img_right"));

		if (ff_topbar_txt_title != null) {
			String title = act.getString(getStringId("ff_string_login_title_account"));
			if (VIEW_TAG_RESULT.equals(currentViewTag))
				title = act.getString(getStringId("ff_string_login_title_try"));
			else if (VIEW_TAG_REGISTER.equals(currentViewTag))
				title = act.getString(getStringId("ff_string_login_title_fast"));
			else if (VIEW_TAG_INPUT_PHONE.equals(currentViewTag))
				title = act.getString(getStringId("ff_string_login_title_phone"));
			else if (VIEW_TAG_SUB_ACCOUNT.equals(currentViewTag)) {
				title = act.getString(getStringId("ff_string_login_title_sub_account"));
			}

			ff_topbar_txt_title.setText(Html.fromHtml(title));
		}

		ff_txt_auto_account = (TextView) view.findViewById(getRId("ff_txt_auto_account"));
		// The auto-login tip is a format string filled with the shown account and rendered as
		// HTML.
		if (ff_txt_auto_account != null && mAccount != null) {
			ff_txt_auto_account.setText(Html.fromHtml(String
					.format(act.getString(getStringId("ff_string_auto_login_tip")), mAccount.getShowAccount() + "")));
		}

		ff_plate_logout = (LinearLayout) view.findViewById(getRId("ff_plate_logout"));
		if (ff_plate_logout != null) {
			ff_plate_logout.setOnClickListener(this);
		}

		ff_edit_login_account = (EditText) view.findViewById(getRId("ff_edit_login_account"));
		ff_edit_login_pw = (EditText) view.findViewById(getRId("ff_edit_login_pw"));
		ff_img_login_pop = (ImageView) view.findViewById(getRId("ff_img_login_pop"));
		ff_btn_login_lost_pw = (Button) view.findViewById(getRId("ff_btn_login_lost_pw"));

		if (ff_btn_login_lost_pw != null) {
			// INVISIBLE rather than GONE keeps the button's space in the layout when no link is
			// configured.
			if (StringUtils.isNull(lostUrl)) {
				ff_btn_login_lost_pw.setVisibility(View.INVISIBLE);
			} else {
				ff_btn_login_lost_pw.setVisibility(View.VISIBLE);
				ff_btn_login_lost_pw.setOnClickListener(this);
			}
		}

		ff_btn_enter = (Button) view.findViewById(getRId("ff_btn_enter"));
		ff_btn_fast_enter = (Button) view.findViewById(getRId("ff_btn_fast_enter"));
		ff_plate_phone_enter = (LinearLayout) view.findViewById(getRId("ff_plate_phone_enter"));
		ff_plate_fast_register = (LinearLayout) view.findViewById(getRId("ff_plate_fast_register"));

		ff_plate_pop_anchor = view.findViewById(getRId("ff_plate_pop_anchor"));

		// Normalises null to "" before the values are written into the fields.
		if (StringUtils.isNull(lastAccount))
			lastAccount = "";

		if (StringUtils.isNull(showPwMd5))
			showPwMd5 = "";

		if (ff_edit_login_account != null)
			ff_edit_login_account.setText(lastAccount);

		if (ff_edit_login_pw != null)
			ff_edit_login_pw.setText(showPwMd5);

		// The history arrow appears only when at least one history entry is held.
		if (ff_img_login_pop != null) {
			if (histories != null && histories.size() > 0) {
				ff_img_login_pop.setVisibility(View.VISIBLE);
				ff_img_login_pop.setOnClickListener(this);
			} else
				ff_img_login_pop.setVisibility(View.GONE);
		}

		if (ff_btn_login_lost_pw != null)
			ff_btn_login_lost_pw.setOnClickListener(this);

		if (ff_btn_enter != null)
			ff_btn_enter.setOnClickListener(this);

		if (ff_btn_fast_enter != null)
			ff_btn_fast_enter.setOnClickListener(this);

		if (ff_plate_phone_enter != null)
			ff_plate_phone_enter.setOnClickListener(this);

		if (ff_plate_fast_register != null)
			ff_plate_fast_register.setOnClickListener(this);

		// 初始化手机输入
		ff_edit_login_phone = (EditText) view.findViewById(getRId("ff_edit_login_phone"));
		ff_edit_login_code = (EditText) view.findViewById(getRId("ff_edit_login_code"));
		ff_img_login_pop_phone = (ImageView) view.findViewById(getRId("ff_img_login_pop_phone"));

		// Same rule for the phone arrow, based on the phone subset of the history.
		if (ff_img_login_pop_phone != null) {
			if (phones != null) {
				if (phones.size() > 0) {
					ff_img_login_pop_phone.setVisibility(View.VISIBLE);
					ff_img_login_pop_phone.setOnClickListener(this);
				} else
					ff_img_login_pop_phone.setVisibility(View.GONE);
			} else {
				ff_img_login_pop_phone.setVisibility(View.GONE);
			}

		}


		ff_btn_login_get_code = (Button) view.findViewById(getRId("ff_btn_login_get_code"));
		ff_btn_enter_phone = (Button) view.findViewById(getRId("ff_btn_enter_phone"));
		ff_plate_go_account = (LinearLayout) view.findViewById(getRId("ff_plate_go_account"));

		if (ff_btn_login_get_code != null)
			ff_btn_login_get_code.setOnClickListener(this);

		if (ff_btn_enter_phone != null)
			ff_btn_enter_phone.setOnClickListener(this);

		if (ff_plate_go_account != null)
			ff_plate_go_account.setOnClickListener(this);



		// 初始化注册
		ff_edit_register_account = (EditText) view.findViewById(getRId("ff_edit_register_account"));
		ff_edit_register_pw = (EditText) view.findViewById(getRId("ff_edit_register_pw"));
		ff_tbtn_show_pw = (ToggleButton) view.findViewById(getRId("ff_tbtn_show_pw"));
		ff_btn_register = (Button) view.findViewById(getRId("ff_btn_register"));
		ff_text_agreement = (TextView) view.findViewById(getRId("ff_text_agreement"));
		ff_plate_back = (LinearLayout) view.findViewById(getRId("ff_plate_back"));

		if (ff_tbtn_show_pw != null) {
			ff_tbtn_show_pw.setOnClickListener(this);
		}

		if (ff_btn_register != null) {
			ff_btn_register.setOnClickListener(this);
		}

		if (ff_text_agreement != null) {
			if (StringUtils.isNull(agreementUrl)) {
				ff_text_agreement.setVisibility(View.INVISIBLE);
			} else {
				ff_text_agreement.setVisibility(View.VISIBLE);
				ff_text_agreement.setOnClickListener(this);
			}
		}

		if (ff_plate_back != null) {
			ff_plate_back.setOnClickListener(this);
		}

		// 初始化成功返回窗口
		ff_text_login_account = (TextView) view.findViewById(getRId("ff_text_login_account"));
		ff_text_login_pw = (TextView) view.findViewById(getRId("ff_text_login_pw"));
		ff_btn_fast_enter_success = (Button) view.findViewById(getRId("ff_btn_fast_enter_success"));

		if (ff_btn_fast_enter_success != null)
			ff_btn_fast_enter_success.setOnClickListener(this);

		// On the guest-result screen, shows the generated digital account and its password. It
		// also makes digital the last account, so that it is stored after success.
		if (ff_text_login_account != null && mAccount != null) {
			ff_text_login_account.setText(mAccount.getDigital());
			lastAccount = mAccount.getDigital();
		}

		if (ff_text_login_pw != null && mAccount != null) {
			ff_text_login_pw.setText(mAccount.getPasswd());
		}

		// 初始化子账号
		ff_plate_sub_accounts_play = (LinearLayout) view.findViewById(getRId("ff_plate_sub_accounts_play"));
		ff_txt_sub_account = (TextView) view.findViewById(getRId("ff_txt_sub_account"));
		ff_plate_sub_accounts = (LinearLayout) view.findViewById(getRId("ff_plate_sub_accounts"));

		// Builds the sub-account list. The first entry with an empty title becomes the "play" row
		// labelled with lastAccount, which requires ff_plate_sub_accounts_play in the layout.
		// Every other entry, including later untitled ones, gets an inflated row showing title and
		// id. Tapping any row binds that id through doSelectSubAccount.
		if (ff_txt_sub_account != null && ff_plate_sub_accounts != null && mAccount != null) {
			ArrayList lists = (ArrayList) JsonUtils.bindDataList(mAccount.getUser_game_info(),
					FFSubAccountModel.class);
			if (lists != null && lists.size() > 0) {
				boolean playFlag = false;
				int size = lists.size();
				for (int i = 0; i < size; i++) {
					FFSubAccountModel subAccountModel = (FFSubAccountModel) lists.get(i);

					if (!playFlag && StringUtils.isNull(subAccountModel.getTitle())) {
						playFlag = true;
						ff_txt_sub_account.setText(lastAccount + "");
						ff_plate_sub_accounts_play.setTag(subAccountModel.getId() + "");
						ff_plate_sub_accounts_play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String id = (String) v.getTag();
								doSelectSubAccount(id);

							}
						});
					} else {
						View view_sub = factory.inflate(getLayoutId("ff_item_sub_account"), null, false);
						((TextView) view_sub.findViewById(getRId("ff_txt_item_title")))
								.setText(subAccountModel.getTitle());
						((TextView) view_sub.findViewById(getRId("ff_txt_item_sub_title")))
								.setText(subAccountModel.getId());
						view_sub.setTag(subAccountModel.getId() + "");
						view_sub.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String id = (String) v.getTag();
								doSelectSubAccount(id);

							}
						});
						ff_plate_sub_accounts.addView(view_sub);
					}

				}

			}

		}

	}

	private LinearLayout ff_plate_logout;

	private TextView ff_topbar_txt_title;
	private ImageView ff_topbar_img_right;

	private TextView ff_txt_auto_account; // 自动登录内容
	private EditText ff_edit_login_account; // 账号输入
	private EditText ff_edit_login_pw; // 密码输入
	private ImageView ff_img_login_pop; // 弹出历史记录窗口
	private Button ff_btn_login_lost_pw; // 找回密码
	private Button ff_btn_enter; // 进入游戏

	private Button ff_btn_fast_enter; // 快速进入游戏

	private LinearLayout ff_plate_phone_enter;
	private LinearLayout ff_plate_fast_register;

	private View ff_plate_pop_anchor;

	private EditText ff_edit_login_phone; // 手机号输入
	private EditText ff_edit_login_code; // 验证码输入
	private ImageView ff_img_login_pop_phone; // 弹出手机号码历史记录窗口
	private Button ff_btn_login_get_code; // 获取验证码
	private Button ff_btn_enter_phone; // 进入游戏
	private LinearLayout ff_plate_go_account;

	private EditText ff_edit_register_account; // 账号输入
	private EditText ff_edit_register_pw; // 密码输入
	private ToggleButton ff_tbtn_show_pw; // 显示隐藏密码
	private Button ff_btn_register; // 注册按钮
	private TextView ff_text_agreement;

	private LinearLayout ff_plate_back;

	private TextView ff_text_login_account;
	private TextView ff_text_login_pw;
	private Button ff_btn_fast_enter_success;

	private TextView ff_txt_sub_account; // 当前子账号
	private LinearLayout ff_plate_sub_accounts; // 子账号列表
	private LinearLayout ff_plate_sub_accounts_play; // 试玩账号

	/**
	 * Screen tags are stored on the back stack next to their views; init picks the title from
	 * them.
	 */
	private static final String VIEW_TAG_AUTO_LOGIN = "VIEW_TAG_INPUT_AUTO_LOGIN"; // 自动登录界面
	private static final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE"; // 输入手机号码界面
	private static final String VIEW_TAG_INPUT_ACCOUNT = "VIEW_TAG_INPUT_ACCOUNT"; // 输入账号号码界面
	private static final String VIEW_TAG_REGISTER = "VIEW_TAG_REGISTER"; // 注册界面
	private static final String VIEW_TAG_RESULT = "VIEW_TAG_RESULT"; // 试玩结果界面
	private static final String VIEW_TAG_SUB_ACCOUNT = "VIEW_TAG_SUB_ACCOUNT"; // 子账号列表
	/**
	 * Tag of the screen on display. It stays null until the first goContentView call.
	 */
	private String currentViewTag;
	/**
	 * backLayouts and backViewTags are parallel lists forming the back stack: the same index
	 * always describes the same screen.
	 */
	private ArrayList backLayouts = new ArrayList();
	private ArrayList backViewTags = new ArrayList();

	/**
	 * Shows a view, recomputes the window size via initWH, and optionally pushes the view and tag
	 * onto the back stack. It then records the tag, rebinds widgets through init and hides the
	 * keyboard. Views re-shown from the stack are passed with isAddBack false so they are not
	 * pushed twice.
	 */
	public void goContentView(View view, boolean isAddBack, String viewTag) {
		super.setContentView(view);

		initWH(act);

		if (isAddBack && view != null && !StringUtils.isNull(viewTag)) {
			backLayouts.add(view);
			backViewTags.add(viewTag);
		}

		currentViewTag = viewTag;

		init(view);
		hideKeyboard(view);

	}

	/**
	 * Example: stack [INPUT_ACCOUNT, INPUT_PHONE] on the phone screen pops the phone entry and
	 * shows the account view again. With only [INPUT_ACCOUNT], the pop leaves topIndex at -1 and
	 * the dialog closes. On the sub-account screen, or with an empty stack (as on the auto-login
	 * screen), control falls through to doClose and the method returns false.
	 */
	public boolean goBackView() {
		if (backLayouts != null && backLayouts.size() > 0 && backViewTags != null && backViewTags.size() > 0) {
			if (VIEW_TAG_SUB_ACCOUNT.equals(currentViewTag)) {

			} else {
				int topIndex = backLayouts.size() - 1;
				// The top entry is popped only when it is the current screen; otherwise the top
				// itself is shown.
				if (currentViewTag.equals(backViewTags.get(topIndex))) {
					backViewTags.remove(topIndex);
					backLayouts.remove(topIndex);
					topIndex--;
				}

				if (topIndex < 0) {
					doClose();
				} else {
					goContentView((View) backLayouts.get(topIndex), false, (String) backViewTags.get(topIndex));
				}
				return true;

			}
		}

		doClose();

		return false;
	}

	/**
	 * Posts code -100 with a fixed message and an empty map to the activity's UI thread. The flag
	 * reset and the dismiss happen at once on the calling thread.
	 */
	public void doClose() {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mLoginCallback != null) {
					mLoginCallback.callback(-100, "登录窗口关闭。", new HashMap());
				}

			}
		});

		hasShowDialog = false;
		dismiss();
	}

	/**
	 * Dispatches by view id, resolving names on every click. Sub-account rows and popup items have
	 * their own listeners and never reach this method.
	 */
	@Override
	public void onClick(View v) {

		int view_id = v.getId();

		// Logout on the auto-login screen. Setting autoLoginOut makes the delayed MSG_AUTO_LOGIN
		// and any reply in flight ignored. The failure path then clears the stored account and
		// loads history.
		if (view_id==getRId("ff_plate_logout")){
			autoLoginOut = true;
			sendMessage(MSG_AUTO_LOGIN_FAILURE);
			return;
		}


		// 帐号
		if (view_id == getRId("ff_img_login_pop")) {
			toggleHistoriesPop();
			return;
		}

		// 手机号
		if (view_id == getRId("ff_img_login_pop_phone")) {
			togglePhonesPop();
			return;
		}

		// 找回密码
		if (view_id == getRId("ff_btn_login_lost_pw")) {

			// Links open in FFWebActivity, passed through the "url" extra.
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", lostUrl);
			act.startActivity(intent);

			return;
		}

		// 注册协议
		if (view_id == getRId("ff_text_agreement")) {
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", agreementUrl);
			act.startActivity(intent);

			return;
		}

		// 登录
		if (view_id == getRId("ff_btn_enter")) {

			doEnter();

			return;
		}

		// 快速进入
		if (view_id == getRId("ff_btn_fast_enter")) {
			doTryEnter();

			return;
		}

		// 快速进入成功
		if (view_id == getRId("ff_btn_fast_enter_success")) {
			// Confirms the guest result. The account from the tryplay reply goes through
			// sub-account resolution like any other login.
			sendMessage(MSG_LOGIN_ACCOUNT);
			return;
		}

		// 手机登录界面
		if (view_id == getRId("ff_plate_phone_enter")) {
			goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_phone"), null), true,
					VIEW_TAG_INPUT_PHONE);

			return;
		}

		// 快速注册
		if (view_id == getRId("ff_plate_fast_register")) {

			goContentView(factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_register_account"), null), true,
					VIEW_TAG_REGISTER);
			return;
		}

		// 返回前一界面
		if (view_id == getRId("ff_plate_go_account") || view_id == getRId("ff_plate_back")) {
			goBackView();

			return;
		}

		// 获取验证码
		if (view_id == getRId("ff_btn_login_get_code")) {

			doSendSMS();
			return;
		}

		// 手机验证码登录
		if (view_id == getRId("ff_btn_enter_phone")) {

			doEnterPhone();

			return;
		}

		// 选择显示密码
		if (view_id == getRId("ff_tbtn_show_pw")) {
			// Checked shows the register password as visible text; unchecked masks it again.
			if (ff_tbtn_show_pw.isChecked()) {
				// 显示密码
				ff_edit_register_pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				// 不显示密码
				ff_edit_register_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			}
			return;
		}

		// 注册按钮
		if (view_id == getRId("ff_btn_register")) {

			doRegister();
			return;
		}

	}

	/**
	 * Undoes the registrations made in onCreate. Exceptions from unregistering are caught and
	 * printed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Activity activity = getOwnerActivity();
		if (activity != null) {
			try {
				if (mHandleSMSReceiver != null) {
					activity.unregisterReceiver(mHandleSMSReceiver);
				}
				if (mSmsContentObserver == null) {
					return;
				}
				activity.getContentResolver().unregisterContentObserver(this.mSmsContentObserver);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Decides the opening screen each time the dialog is attached. The account from FFSDK must be
	 * non-null, since its getters are called at once. When auto login is on and both key and game
	 * id are empty, the account is reloaded from the shared file's JSON. With both present, the
	 * auto-login screen shows and MSG_AUTO_LOGIN follows after one second; otherwise doCheck loads
	 * history.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		mAccount = FFSDK.getAccount(act);
		autoLoginOut = false;
		lastAccount = SPUtil.getSP(act, "KEY_USER_LAST_ACCOUNT", "");
		// Cleared so that a hash from a previous showing is not compared again in doEnter.
		showPwMd5 = "";

		String autokey = mAccount.getAutokey();
		String usergameid = mAccount.getUser_game_id();
		autoLoginFlag = SPUtil.getSP(act, "KEY_IS_AUTO_LOGIN", true);

		if (autoLoginFlag && StringUtils.isNull(autokey) && StringUtils.isNull(usergameid)) {
			String fileJson = FileUtil.readFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath());
			if (!StringUtils.isNull(fileJson))
				mAccount = (FFAccountModel) JsonUtils.bindData(fileJson, FFAccountModel.class);
		}

		autokey = mAccount.getAutokey();
		usergameid = mAccount.getUser_game_id();

		if (autoLoginFlag && !StringUtils.isNull(autokey) && !StringUtils.isNull(usergameid)) {
			View auto_login_view = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_auto_login"), null);

			// This screen is not pushed on the back stack and leaves currentViewTag unchanged, so
			// the back key here closes the dialog.
			initWrapWH(act);
			init(auto_login_view);
			setContentView(auto_login_view);

			sendMessageDelayed(MSG_AUTO_LOGIN, 1000);

		} else {
			doCheck();
		}

	}

	/**
	 * Returns early while another request is running or after logout was tapped.
	 */
	private void doAutoLogin(String autokey, String usergameid) {
		if (processingFlag)
			return;
		if (autoLoginOut)
			return;
		processingFlag = true;

		FF_RequestCallback autoLoginCallback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);

				if (autoLoginOut) {
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
					return;
				}

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
					return;
				}

				// Codes are compared as strings, so only the String "0" counts as success. Code
				// "1001" also resets FFSDK's secure key before the message toast; the other
				// callbacks below follow the same rule.
				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					// The payload is decrypted by DESUtil.des3decrypt with Config.RANDOM_KEY. An
					// exception leaves "", which is then reported as a request error.
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isNull(resultDecrypt)) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_request_error")) + "", new HashMap());
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
					return;
				}

				mAccount = (FFAccountModel) JsonUtils.bindData(resultDecrypt, FFAccountModel.class);

				// Keeps the game id that was sent with the auto-login request, so
				// MSG_LOGIN_ACCOUNT goes straight to success.
				mAccount.setUser_game_id(usergameid);

				sendMessage(MSG_LOGIN_ACCOUNT);
			}

		};

		FFSDK.ff_autoLogin(getContext(), autoLoginCallback, autokey, usergameid);

	}

	/**
	 * Fetches login history. Every outcome (timeout, error code or success) posts a history
	 * message, so the account form always appears. A success whose decryption fails posts "",
	 * which is treated the same as having no history.
	 */
	private void doCheck() {
		if (processingFlag)
			return;
		processingFlag = true;

		sendMessage(SHOW_PROGRESS);

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					sendMessage(MSG_GET_HISTORY_FAILURE);
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					sendMessage(MSG_GET_HISTORY_FAILURE);
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				sendMessage(MSG_GET_HISTORY_SUCCESS, resultDecrypt);

			}

		};

		FFSDK.ff_getLoginhistory(getContext(), callback);

	}

	/**
	 * The first call sets the static flag and shows the dialog. A call while the flag is already
	 * true, from any instance, dismisses this instance instead. The flag is cleared by doClose and
	 * by the login-success branch.
	 */
	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			dismiss();
		}

	}

	/**
	 * Every request failure in this dialog funnels through here; it shows the message as a toast.
	 */
	public void doToastAndCallback(int loginResponse, String message, Map map) {
		ToastUtil.showToast(act, message);
	}

	/**
	 * Called from the SMS receiver and the observer. Empty codes are dropped, and posting to the
	 * handler moves the work onto the dialog's message handling.
	 */
	public void setCode(String code) {
		if (StringUtils.isNull(code)) {
			return;
		}
		sendMessage(MSG_SET_CODE, code);
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	/**
	 * Hides the soft keyboard for the window holding the view, but only when the input method is
	 * active.
	 */
	private void hideKeyboard(View view) {

		if (view != null && act != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

		}

	}

	/**
	 * Popups are built lazily. delItemView nulls them so the next toggle rebuilds them from the
	 * updated lists.
	 */
	private PopupWindow historiesWindow = null;
	/**
	 * Entries from the history reply. historyViews holds the current popup's item views, each
	 * tagged with its HistoryModel.
	 */
	ArrayList histories = new ArrayList(1);
	ArrayList historyViews = new ArrayList(1);
	private PopupWindow phonesWindow = null;
	/**
	 * Subset of histories that carry a phone, with phoneViews for the phone popup's items.
	 */
	ArrayList phones = new ArrayList(1);
	ArrayList phoneViews = new ArrayList(1);

	/**
	 * Builds the history popup, dismissing any previous one first; null data leaves no popup.
	 * Width example: an anchor 300 px wide gives a 304 px popup. Before the anchor is laid out its
	 * width is 0, and the popup wraps its content.
	 */
	private void initHistoriesWindow(ArrayList data) {

		if (data == null) {
			historiesWindow = null;
			return;
		}
		if (historiesWindow != null) {
			historiesWindow.dismiss();
		}

		View vPopupWindow = factory.inflate(ResourceUtil.getLayoutId(act, "ff_popup_layout"), null, false);
		LinearLayout layout = (LinearLayout) vPopupWindow.findViewById(ResourceUtil.getId(act, "ff_plate_pop"));
		layout.removeAllViews();

		historyViews.clear();

		int size = data.size();

		for (int i = 0; i < size; i++) {
			final HistoryModel historyModel = (HistoryModel) data.get(i);

			View item = factory.inflate(getLayoutId("ff_popup_item"), null, false);

			item.setTag(historyModel);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HistoryModel historyModel = (HistoryModel) v.getTag();
					selectHistory(historyModel);
					historiesWindow.dismiss();
				}
			});

			layout.addView(item);

			historyViews.add(item);

		}

		int popupWidth = 0;
		if (ff_plate_pop_anchor != null)
			popupWidth = ff_plate_pop_anchor.getWidth() + 4;

		if (popupWidth > 0) {
			historiesWindow = new PopupWindow(vPopupWindow, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		} else {
			historiesWindow = new PopupWindow(vPopupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}

		historiesWindow.setOutsideTouchable(true);
		// An empty background drawable lets the focusable popup close on outside touches and on
		// back, as PopupWindow requires on older Android versions.
		historiesWindow.setBackgroundDrawable(new BitmapDrawable());

		// Requires the account field to be bound; its text decides which item gets the selected
		// mark.
		String showAccount = ff_edit_login_account.getText().toString();
		updatePopItem(historyViews, showAccount);

	}

	/**
	 * Builds the popup on first use. If open, it closes; otherwise the marks are refreshed and it
	 * drops down below the anchor, shifted 2 px left.
	 */
	private void toggleHistoriesPop() {
		if (historiesWindow == null)
			initHistoriesWindow(histories);

		if (historiesWindow == null)
			return;

		if (ff_plate_pop_anchor == null)
			return;

		if (historiesWindow.isShowing()) {
			historiesWindow.dismiss();
			return;
		} else {
			String showAccount = ff_edit_login_account.getText().toString();
			updatePopItem(historyViews, showAccount);
			historiesWindow.showAsDropDown(ff_plate_pop_anchor, -2, 0);
		}

	}

	/**
	 * Fills account and hash. doEnter then sends the hash instead of a typed password, as long as
	 * neither field is edited.
	 */
	final void selectHistory(HistoryModel data) {

		if (data != null) {
			lastAccount = data.getShowAccount();
			showPwMd5 = data.getPasswdmd5();
			if (ff_edit_login_account != null)
				ff_edit_login_account.setText(lastAccount);

			if (ff_edit_login_pw != null)
				ff_edit_login_pw.setText(showPwMd5);

		}

	}

	/**
	 * Used by both popups. Each item's tag must be a HistoryModel, and all item widgets must
	 * exist. The item whose getShowAccount equals the field text gets the selected icon, so field
	 * "abc" marks entry "abc". An area is shown as "gname(area区)", and the divider is hidden on
	 * the last item only.
	 */
	private void updatePopItem(ArrayList views, String showAccount) {

		if (views != null && views.size() > 0) {
			int size = views.size();

			for (int i = 0; i < size; i++) {

				View item = (View) views.get(i);
				HistoryModel data = (HistoryModel) item.getTag();
				ImageView tag = (ImageView) item.findViewById(getRId("ff_img_item_tag"));
				TextView txt_account = (TextView) item.findViewById(getRId("ff_txt_item_account"));
				ImageView ptag = (ImageView) item.findViewById(getRId("ff_img_item_ptag"));
				TextView txt_game = (TextView) item.findViewById(getRId("ff_txt_item_game"));
				FrameLayout divider = (FrameLayout) item.findViewById(getRId("ff_frame_item_divider"));

				txt_account.setText(data.getShowAccount());

				if (StringUtils.isNull(data.getArea())) {
					txt_game.setText(data.getGname());
				} else {
					txt_game.setText(data.getGname() + "(" + data.getArea() + "区" + ")");
				}

				if (i < size - 1) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.INVISIBLE);
				}
				if ("1".equals(data.getPhone_flag())) {
					ptag.setImageResource(getDrawableId("ff_icon_ptag_c"));
				} else {
					ptag.setImageResource(getDrawableId("ff_icon_ptag_n"));
				}

				if (!StringUtils.isNull(showAccount) && showAccount.equals(data.getShowAccount())) {
					tag.setImageResource(getDrawableId("ff_icon_tag_c"));
				} else {
					tag.setImageResource(getDrawableId("ff_icon_tag_n"));
				}

				ImageView close = (ImageView) item.findViewById(getRId("ff_img_item_close"));
				close.setTag(data);
				// The close icon starts a server-side delete of that entry.
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HistoryModel data = (HistoryModel) v.getTag();

						deletePopItem(data);
					}
				});

			}
		}
	}

	/**
	 * Deletes the entry on the server first. Local removal happens only after code "0", through
	 * MSG_DEL_ITEM_SUCCESS.
	 */
	final void deletePopItem(final HistoryModel data) {
		if (data == null)
			return;
		// The digital value is captured up front so the reply can name the entry to remove
		// locally.
		final String digital = data.getDigital();
		if (processingFlag)
			return;
		processingFlag = true;
		// 显示loading
		sendMessage(SHOW_PROGRESS);

		FFSDK.ff_deleteHis(getContext(), digital, new FF_RequestCallback() {

			@Override
			public void callback(Map map) {
				// 隐藏loading
				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					return;
				}
				sendMessage(MSG_DEL_ITEM_SUCCESS, digital);

			}
		});

	}

	/**
	 * Dismisses and nulls both popups so the next toggle rebuilds them. It removes the first entry
	 * matching digital from each list and clears the item view lists. The break right after remove
	 * keeps the index loop from running past the shortened list.
	 */
	private void delItemView(String digital) {

		if (historiesWindow != null) {
			historiesWindow.dismiss();
			historiesWindow = null;
		}

		if (phonesWindow != null) {
			phonesWindow.dismiss();
			phonesWindow = null;
		}

		if (histories != null) {
			int size = histories.size();
			for (int i = 0; i < size; i++) {
				if (digital.equals(((HistoryModel) histories.get(i)).getDigital())) {
					histories.remove(i);
					break;
				}
			}
		}

		if (phones != null) {
			int size = phones.size();
			for (int i = 0; i < size; i++) {
				if (digital.equals(((HistoryModel) phones.get(i)).getDigital())) {
					phones.remove(i);
					break;
				}
			}
		}

		if (historyViews != null) {
			historyViews.clear();
		}

		if (phoneViews != null) {
			phoneViews.clear();
		}

	}

	/**
	 * Same construction as the history popup, but built from phones and marked against the phone
	 * field's text, so that field must be bound.
	 */
	private void initPhoneWindow(ArrayList data) {

		if (data == null) {
			phonesWindow = null;
			return;
		}

		if (phonesWindow != null) {
			phonesWindow.dismiss();
		}

		View vPopupWindow = factory.inflate(ResourceUtil.getLayoutId(act, "ff_popup_layout"), null, false);
		LinearLayout layout = (LinearLayout) vPopupWindow.findViewById(ResourceUtil.getId(act, "ff_plate_pop"));
		layout.removeAllViews();

		phoneViews.clear();

		int size = data.size();

		for (int i = 0; i < size; i++) {
			final HistoryModel historyModel = (HistoryModel) data.get(i);

			View item = factory.inflate(getLayoutId("ff_popup_item"), null, false);

			item.setTag(historyModel);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HistoryModel historyModel = (HistoryModel) v.getTag();
					selectPhone(historyModel);
					phonesWindow.dismiss();
				}
			});

			layout.addView(item);

			phoneViews.add(item);

		}

		int popupWidth = 0;
		if (ff_plate_pop_anchor != null)
			popupWidth = ff_plate_pop_anchor.getWidth() + 4;

		if (popupWidth > 0) {
			phonesWindow = new PopupWindow(vPopupWindow, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		} else {
			phonesWindow = new PopupWindow(vPopupWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}

		phonesWindow.setOutsideTouchable(true);
		phonesWindow.setBackgroundDrawable(new BitmapDrawable());

		String showAccount = ff_edit_login_phone.getText().toString();
		updatePopItem(phoneViews, showAccount);

	}

	/**
	 * Same toggle as for history, but the dropdown is shifted 10 px left.
	 */
	private void togglePhonesPop() {
		if (phonesWindow == null)
			initPhoneWindow(phones);

		if (phonesWindow == null)
			return;

		if (ff_plate_pop_anchor == null)
			return;

		if (phonesWindow.isShowing()) {
			phonesWindow.dismiss();
			return;

		} else {
			String showAccount = ff_edit_login_phone.getText().toString();
			updatePopItem(phoneViews, showAccount);
			phonesWindow.showAsDropDown(ff_plate_pop_anchor, -10, 0);
		}

	}

	/**
	 * Fills only the phone field; a code is still needed before doEnterPhone will submit.
	 */
	final void selectPhone(HistoryModel data) {

		if (data != null) {
			String phone = data.getPhone();
			if (ff_edit_login_phone != null)
				ff_edit_login_phone.setText(phone);

		}

	}

	/**
	 * Resource ids are looked up by name at runtime through ResourceUtil against act. All view
	 * lookups and click dispatch go through these helpers.
	 */
	protected int getRId(String s) {
		return ResourceUtil.getId(act, s);
	}

	protected int getLayoutId(String resName) {
		return ResourceUtil.getLayoutId(act, resName);
	}

	protected int getStringId(String resName) {
		return ResourceUtil.getStringId(act, resName);
	}

	protected int getDrawableId(String resName) {
		return ResourceUtil.getDrawableId(act, resName);
	}

	protected int getStyleId(String resName) {
		return ResourceUtil.getStyleId(act, resName);
	}

	protected int getColorId(String resName) {
		return ResourceUtil.getColorId(act, resName);
	}

	/**
	 * Validation runs before processingFlag is set, so empty fields show a toast without blocking
	 * later taps.
	 */
	protected void doEnter() {

		final String account = ff_edit_login_account.getText().toString();
		if (StringUtils.isNull(account)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_account"));
			return;
		}

		final String pw = ff_edit_login_pw.getText().toString();
		if (StringUtils.isNull(pw)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_pw"));
			return;
		}

		if (processingFlag)
			return;
		processingFlag = true;

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isNull(resultDecrypt)) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_request_error")) + "", new HashMap());
					return;
				}

				mAccount = (FFAccountModel) JsonUtils.bindData(resultDecrypt, FFAccountModel.class);

				sendMessage(MSG_LOGIN_ACCOUNT);

			}

		};
		sendMessage(SHOW_PROGRESS);

		// Example: history fills "abc" with hash "H", and an unchanged tap calls ff_login("abc",
		// "", "H"). Editing the password to "p" calls ff_login("abc", "p", ""). A new account is
		// stored in lastAccount before the request. An empty showPwMd5 always takes the first
		// branch, and the else-if is its exact complement, so one branch always runs.
		if (StringUtils.isNull(showPwMd5) || !account.equals(lastAccount) || !pw.equals(showPwMd5)) {
			lastAccount = account;
			FFSDK.ff_login(getContext(), account, pw, "", callback);
		} else if (account.equals(lastAccount) && pw.equals(showPwMd5)) {
			FFSDK.ff_login(getContext(), lastAccount, "", showPwMd5, callback);

		}

	}

	/**
	 * Guest play. The reply's account is shown on the result screen through MSG_TRY_SUCCESS
	 * instead of being logged in right away.
	 */
	protected void doTryEnter() {
		if (processingFlag)
			return;
		processingFlag = true;

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isNull(resultDecrypt)) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_request_error")) + "", new HashMap());
					return;
				}

				LogDebugger.println("MSG_TRY_SUCCESS ");

				mAccount = (FFAccountModel) JsonUtils.bindData(resultDecrypt, FFAccountModel.class);

				sendMessage(MSG_TRY_SUCCESS);

			}

		};
		sendMessage(SHOW_PROGRESS);

		FFSDK.ff_tryplay(getContext(), callback);

	}

	protected void doSendSMS() {

		// While the countdown runs, a tap only forces an immediate tick (for example 30 becomes 29
		// at once) and sends nothing.
		if (getCodeTime > 0) {
			removeMessages(MSG_UPDATE_GETCODE);
			sendMessage(MSG_UPDATE_GETCODE);
			return;
		}

		final String phone = ff_edit_login_phone.getText().toString();
		// The phone must be exactly 11 characters.
		if (StringUtils.isNull(phone) || phone.length() != 11) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
			return;
		}

		// The countdown starts before the request. An error reply forces one extra tick but keeps
		// counting; a timeout leaves the countdown running.
		getCodeTime = CODE_TIME_MAX;
		sendMessage(MSG_UPDATE_GETCODE);

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {
				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					removeMessages(MSG_UPDATE_GETCODE);
					sendMessage(MSG_UPDATE_GETCODE);
					return;
				}
				ToastUtil.showToast(act, getStringId("ff_string_code_sended"));

			}

		};

		FFSDK.ff_sendSms(getContext(), callback, phone);

	}

	/**
	 * Also reached automatically when an SMS code arrives. processingFlag is set before
	 * validation, so each failed check clears it again.
	 */
	protected void doEnterPhone() {

		if (processingFlag)
			return;

		if (ff_edit_login_phone == null)
			return;

		processingFlag = true;

		final String phone = ff_edit_login_phone.getText().toString();
		if (StringUtils.isNull(phone) || phone.length() != 11) {
			processingFlag = false;
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
			return;
		}

		final String code = ff_edit_login_code.getText().toString();
		if (StringUtils.isNull(code)) {
			processingFlag = false;
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_code"));
			return;
		}

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {
				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isNull(resultDecrypt)) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_request_error")) + "", new HashMap());
					return;
				}

				mAccount = (FFAccountModel) JsonUtils.bindData(resultDecrypt, FFAccountModel.class);

				sendMessage(MSG_LOGIN_ACCOUNT);

			}

		};
		sendMessage(SHOW_PROGRESS);
		// The phone becomes the last account, so it is stored after success.
		lastAccount = phone;
		FFSDK.ff_loginCode(getContext(), callback, phone, code);
	}

	/**
	 * Registers and then logs in directly through MSG_LOGIN_ACCOUNT. Fields are validated before
	 * processingFlag is set.
	 */
	protected void doRegister() {

		final String account = ff_edit_register_account.getText().toString();
		if (StringUtils.isNull(account)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_account"));
			return;
		}

		final String pw = ff_edit_register_pw.getText().toString();
		if (StringUtils.isNull(pw)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_pw"));
			return;
		}

		if (processingFlag)
			return;
		processingFlag = true;

		FF_RequestCallback callback = new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);

				if (map == null || map.get("code") == null) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
					return;
				}

				if (!"0".equals(map.get("code"))) {
					if ("1001".equals(map.get("code"))) {
						FFSDK.resetSecureKey();
					}
					doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					return;
				}

				String result = (String) map.get("data");
				String resultDecrypt = "";
				try {
					resultDecrypt = DESUtil.des3decrypt(result, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (StringUtils.isNull(resultDecrypt)) {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_request_error")) + "", new HashMap());
					return;
				}

				mAccount = (FFAccountModel) JsonUtils.bindData(resultDecrypt, FFAccountModel.class);

				sendMessage(MSG_LOGIN_ACCOUNT);

			}

		};
		sendMessage(SHOW_PROGRESS);
		lastAccount = account;

		FFSDK.ff_register(getContext(), account, pw, callback);

	}

	/**
	 * Public entry point that posts MSG_SELECT_SUB, so the binding starts from message handling.
	 */
	public void selectSubAccount(String subId) {
		sendMessage(MSG_SELECT_SUB, subId);
	}

	/**
	 * Binds the chosen sub-account on the server. Code "0" with an account present sets the game
	 * id and goes to success. Every other outcome posts MSG_AUTO_LOGIN_FAILURE, which clears the
	 * stored account and returns to the account form: an error code, a timeout, or no account.
	 */
	protected void doSelectSubAccount(final String subId) {

		if (processingFlag)
			return;
		processingFlag = true;

		sendMessage(SHOW_PROGRESS);

		FFSDK.ff_bind(getContext(), subId, new FF_RequestCallback() {

			@Override
			public void callback(Map map) {

				sendMessage(REMOVE_PROGRESS);
				if (map != null && map.get("code") != null) {
					if (!"0".equals(map.get("code"))) {
						if ("1001".equals(map.get("code"))) {
							FFSDK.resetSecureKey();
						}
						doToastAndCallback(-1, map.get("msg") + "", new HashMap());
					} else {

						if (mAccount != null) {
							mAccount.setUser_game_id(subId);
							sendMessage(MSG_LOGIN_SUCCESS);
							return;
						}
					}
				} else {
					doToastAndCallback(-1,
							act.getString(getStringId("ff_string_timeout")) + "", new HashMap());
				}

				sendMessage(MSG_AUTO_LOGIN_FAILURE);

			}
		});


	}

}
