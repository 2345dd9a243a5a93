/*
 * Entry point the host app calls for login, through a single lazily created instance. initOpenId
 * stores the context and orientation and starts statistics. loginOpenId checks its arguments,
 * records the callback, forced flag and app id, then either logs in again with the stored
 * last-user credential or opens LoginActivity. Certificate-login results reach the host through
 * mLoginResultCallback. getVoucher_AppId packs the current user's voucher and app id into JSON,
 * and settingCenterOpenId opens the settings screen.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.openid.statistics.trace.StatisticsManager;
import com.fentenix.openid.payload.AppInfo;
import com.fentenix.openid.payload.DeviceInfo;
import com.fentenix.openid.payload.Header;
import com.fentenix.openid.payload.UserInfo;
import com.fentenix.openid.channel.network.CommonParams;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IpayOpenidApi {
	
	private static IpayOpenidApi accountApi;
	public static final String TAG = IpayOpenidApi.class.getSimpleName();
	public static String mToken = "";
	public static String mUserID = "";
	public static String mUserName;
	public static int mRegType = 2;

	/**
	 * Overwritten by every loginOpenId and settingCenterOpenId call, so only the latest caller's
	 * callback gets results from the login handler.
	 */
	public LoginResultCallback mLoginResultCallback;

	public static final int LOGIN_FAIL_DEFAULT = 999;

	private IpayOpenidApi() {
	}
	
	/**
	 * The context is stored first, then location is turned off before statistics start. Later
	 * DeviceInfo payloads carry empty latitude and longitude.
	 */
	public void initOpenId(Activity activity, int screenOrientation,
			String appid) {
		AccountManager.getInstance().setContext(activity);
		AccountManager.screenOrientation = screenOrientation;

		DeviceInfo.disableLocation();
		statisticsInit(activity, appid);
		EventReporter.report("100001", null);
	}

	/**
	 * 单例
	 * 
	 * @return IpayOpenidApi的单例对象
	 */
	public static IpayOpenidApi getInstance() {
		if (accountApi == null) {
			synchronized (IpayOpenidApi.class) {
				if (accountApi == null) {
					accountApi = new IpayOpenidApi();
				}
			}
		}
		return accountApi;
	}

	public void statisticsInit(Context context, String appId) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;

		AppInfo appInfo = null;
		// The device type goes into the header as a text label from transDeviceType.
		Header header = new Header(CommonParams.version,
				CommonParams.protocolVersion, "999",
				appId, transDeviceType(CommonParams.deviceType) + "",
				CommonParams.platId);
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					context.getPackageName(), 0);
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			String installTime = "";
			// firstInstallTime exists only from API 9, one above FROYO, so on older devices the
			// install time stays empty.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				installTime = packageInfo.firstInstallTime + "";
			}

			appInfo = new AppInfo(applicationInfo.name, applicationInfo.packageName,
					packageInfo.versionName, installTime, "");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, statistics still start, with a null AppInfo.
			appInfo = null;
			e.printStackTrace();
		}

		UserInfo userInfo = new UserInfo();
		StatisticsManager.start(context, header, appInfo, userInfo);
	}

	/**
	 * Maps 300 to "tablet" and 200 to "tv"; any other code, including unknown ones, becomes
	 * "phone".
	 */
	private static String transDeviceType(int deviceType) {
		if ((deviceType == 300))
			return "tablet";
		if ((deviceType == 200))
			return "tv";
		return "phone";
	}

	public void loginOpenId(Activity activity, String appId,
			boolean forcedLogin,
			LoginResultCallback loginResultCallback) {
		// Checks run in order. A null callback is only logged and the method returns with nothing
		// reported. A null activity or app id reports LOGIN_FAIL through the callback. Shared
		// state changes only after all three checks pass.
		if (loginResultCallback == null) {
			Logger.log("mLoginResultCallback is null ");
			return;
		} else if (activity == null) {
			Logger.log("Activity is null ");
			loginResultCallback.onLoginResult(LOGIN_FAIL,
					"Activity is null");
			return;
		} else if (appId == null) {
			Toast.makeText(activity, "loginOpenId -- app_id is null ", Toast.LENGTH_SHORT)
					.show();
			loginResultCallback.onLoginResult(LOGIN_FAIL,
					"loginOpenId -- app_id is null");
			return;
		} else {
			// This state is set before branching because loginByCertificate reads
			// AccountManager.appId and its handler reports through this callback.
			mLoginResultCallback = loginResultCallback;
			AccountManager.getInstance().setContext(activity);
			AccountManager.getInstance().setForcedLogin(forcedLogin);
			AccountManager.appId = appId;

			// 判断本地是否存有账户信息，如果存有，则用该账户信息登录，否则进入登录界面
			AccountStorage storage = new AccountStorage(activity);
			String lastUser = storage.getString(AccountManager.lastUserKey, "");
			// The stored value is an account's JSON text; loginByCertificate parses it.
			if (!TextUtils.isEmpty(lastUser)) {
				// 用lastUser中的身份凭证进行登陆
				loginByCertificate(activity, lastUser, forcedLogin);
			} else {
				// 跳转到登录界面
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				activity.startActivity(intent);
			}

			// 发送用户操作统计日志
			HashMap<String, Object> eventParams = new HashMap<String, Object>();
			// The flag is sent as the text "true" or "false". The event is reported on both
			// branches, right after the login is started.
			eventParams.put("OpenIsForceLogin", forcedLogin + "");
			EventReporter.report("100002", eventParams);
			return;
		}
	}

	/**
	 * Parses the stored account JSON and sends a LoginRequest built from the app id and the
	 * account's username and credential. The reply is handled in the anonymous Handler, which is
	 * bound to the looper of the calling thread.
	 */
	private void loginByCertificate(final Activity activity,
			String userInfo, boolean forcedLogin) {
		try {
			JSONObject userJson = new JSONObject(userInfo);
			final AccountInfo info = new AccountInfo();
			info.parseJson(userJson);
			LoginRequest loginRequest = new LoginRequest(2,
					AccountManager.appId, info.getUsername(), info.getUserDc());
			RequestDispatcher.getInstance().login(activity, loginRequest,
					new Handler() {
						@Override
						public final void handleMessage(Message message) {
							// Only arg1 16 takes the success path. It reads the user from
							// AccountManager's current user, not from the parsed info, and reports
							// the old user id whenever that id is not -1.
							switch (message.arg1) {
							case 16:
								EventReporter.setUser(new EventReporter.StatisticsUser(info.getUsername(), info.getUserId()));
								AccountInfo currentUser = AccountManager.getInstance().getCurrentUser();
								JSONObject loginResult = new JSONObject();
								try {
									// userID is the old user id when it is not -1, otherwise the
									// user id.
									if (currentUser.getOldUserId() != -1)
										loginResult.put("userID", currentUser
														.getOldUserId());
									else
										loginResult.put("userID",
												currentUser.getUserId());
									loginResult.put("loginName", currentUser.getUsername());
									loginResult.put("loginToken", currentUser.getToken());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// With a mobile number, success is reported at once. Without one,
								// success is reported only if this username skipped phone binding
								// before; otherwise BindPhoneActivity opens and this handler
								// reports nothing.
								if (currentUser.getMobile() != null) {
									mLoginResultCallback.onLoginResult(LOGIN_SUCCESS , loginResult.toString());
								} else {
									AccountStorage storage = new AccountStorage(activity);
									if(storage.isBindPhoneSkipped(currentUser.getUsername())){
										mLoginResultCallback.onLoginResult(LOGIN_SUCCESS , loginResult.toString());
									}else{
										Intent intent = new Intent(activity, BindPhoneActivity.class);
										activity.startActivity(intent);
									}
									
								}
								break;
							// Any other arg1 reopens LoginActivity instead of calling back with a
							// failure.
							default:
								Intent intent = new Intent();
								intent.setClass(activity, LoginActivity.class);
								activity.startActivity(intent);
								break;
							}
						}
					});
		} catch (JSONException e) {
			// If the stored string is not valid JSON, the error is only printed; neither a
			// callback nor a login screen follows.
			e.printStackTrace();
		}
	}

	/**
	 * On success, returns an object with "Voucher" (the current user's credential value) and
	 * "appid". A null activity is only logged, and the method goes on.
	 */
	public JSONObject getVoucher_AppId(Activity activity) {
		if(activity == null){
			Logger.log("activity is null");
		}
		
		JSONObject openInfo = new JSONObject();
		// 输出将要返回的字符串信息
		AccountManager accountManager = AccountManager.getInstance();
		AccountInfo currentUser = accountManager.getCurrentUser();
		// If any of these is missing, the login notice shows (given an activity) and null is
		// returned. Null is also returned when a put fails.
		if ((currentUser == null)
				|| (currentUser.getUserDcValue() == null)
				|| (AccountManager.appId == null)) {
			// The notice text is looked up by resource name, so it shows only when an activity is
			// available.
			if (activity != null)
				Toast.makeText(
						activity,
						ResourceHelper.getString(activity,
								"ipay_openid_login_notice"), Toast.LENGTH_SHORT).show();
			return null;
		}
		try {
			openInfo.put("Voucher", currentUser.getUserDcValue());
			openInfo.put("appid", AccountManager.appId);
		} catch (JSONException e) {
			Toast.makeText(activity, "throw JSONException", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			openInfo = null;
		}

		return openInfo;
	}

	/**
	 * Does no null checks. It replaces the shared callback and app id, then opens
	 * SettingCenterActivity.
	 */
	public void settingCenterOpenId(Activity activity, String appId,
			LoginResultCallback loginResultCallback) {
		mLoginResultCallback = loginResultCallback;
		AccountManager.getInstance().setContext(activity);
		AccountManager.appId = appId;
		Intent intent = new Intent();
		intent.setClass(activity, SettingCenterActivity.class);
		activity.startActivity(intent);

		EventReporter.report("100003", null);
	}
	
	 /**
	  * Result codes passed as the first argument of onLoginResult.
	  */
	 public static final int LOGIN_SUCCESS = 0;
	 public static final int LOGIN_FAIL = 1;
     public static final int LOGIN_ING = 3;
}
