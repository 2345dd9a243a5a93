/*
 * Sends account requests through NetworkRequester and reports each outcome to the caller's
 * Handler. The requests cover login, registration, phone bind and unbind, profile and login-name
 * changes, password change, SMS codes and user-id lookup. Every method follows one pattern: show
 * the shared loading dialog and send. In the callback it dismisses the dialog, builds the typed
 * response from the JSON, sets msg.arg1 to a per-operation success or failure number, attaches the
 * response as msg.obj and posts the message. Server code 0 is success; any other code, or the
 * failure callback, yields the failure number and usually a toast with the server message.
 */
package com.fentenix.openid.channel.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.AccountManager;
import com.fentenix.openid.channel.util.AccountStorage;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.widget.LoadingDialog;
import com.fentenix.openid.channel.request.BindRequest;
import com.fentenix.openid.channel.request.UnbindRequest;
import com.fentenix.openid.channel.request.ChangeLoginNameRequest;
import com.fentenix.openid.channel.request.ChangePasswordRequest;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.request.ParamListRequest;
import com.fentenix.openid.channel.request.RegisterRequest;
import com.fentenix.openid.channel.request.SendSmsRequest;
import com.fentenix.openid.channel.request.VerifySmsRequest;
import com.fentenix.openid.channel.response.AccountResponse;
import com.fentenix.openid.channel.response.AckResponse;
import com.fentenix.openid.channel.response.ConfirmResponse;
import com.fentenix.openid.channel.response.EmptyResponse;
import com.fentenix.openid.channel.response.LoginResponse;
import com.fentenix.openid.channel.response.ResultResponse;
import com.fentenix.openid.channel.response.SmsResponse;
import com.fentenix.openid.channel.response.StatusResponse;
import com.fentenix.openid.channel.response.UserIdResponse;
import com.fentenix.openid.crypto.RsaCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDispatcher {
	private final static String TAG = RequestDispatcher.class.getSimpleName();
	private static RequestDispatcher instance;
	private RequestDispatcher(){}
	/**
	 * Creates the single instance on first call; synchronized so concurrent first calls cannot
	 * each build one.
	 */
	public synchronized static RequestDispatcher getInstance(){
		if(instance != null){
			return instance;
		}
		else{
			instance = new RequestDispatcher();
		}
		return instance;
	}
	
	public int errorCode = 0;
	public String accountName= "";
	public String sessionKey = "";
	public String deviceId = "";
	
	/**
	 * 登录
	 */
	public final void login(final Activity context,final LoginRequest request,final Handler handler){
		// The dialog is one static instance. With overlapping requests, the first callback to
		// arrive closes whatever dialog is current, even one opened by a later request.
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				LoginResponse response = (LoginResponse) LoginResponse.createResponse(LoginResponse.class,jsonObject);
				Message msg = Message.obtain();
				// arg1 16 means login succeeded and 17 means it failed; handlers distinguish
				// outcomes only by these numbers.
				if(response.getInfo().code == 0){
					msg.arg1 = 16;
					AccountStorage storage = new AccountStorage(context.getBaseContext());
					AccountInfo userInfo = new AccountInfo();
					userInfo.updateFromLogin(response, request.getLoginName());
					// For login type 1 the request identity is kept as the stored password without
					// encrypting it again. Other types leave the password null, so toJson omits
					// it.
					if(request.getLoginType()==1){
						userInfo.setEncryptedPassword(request.getIdentity());
					}
					// The user becomes current before it is persisted. The entry under
					// AccountManager.lastUserKey holds only the toJson fields, so tokens are not
					// saved. A JSONException is ignored, and the user stays current in memory.
					AccountManager.getInstance().setCurrentUser(userInfo);
					try {
						storage.putString(AccountManager.lastUserKey, userInfo.toJson().toString());
					} catch (JSONException e) { }
				}else{
					msg.arg1 = 17;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				LoginResponse response = (LoginResponse) LoginResponse.createResponse(LoginResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 17;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 注册用户
	 */
	public final void register(final Activity context,final RegisterRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				AccountResponse response = (AccountResponse) AccountResponse.createResponse(AccountResponse.class,jsonObject);
				Message msg = Message.obtain();
				if(response.getInfo().code == 0){
					// Registration type 1 reports 18 and installs the new user as current. Any
					// other type reports 38 and leaves the current user unchanged.
					if(request.getRegType()==1){
						msg.arg1 = 18;
						AccountInfo userInfo = new AccountInfo();
						userInfo.updateFromInfo(response);
						// The request's password replaces whatever password the response carried.
						userInfo.setEncryptedPassword(request.getPassword());
						AccountManager.getInstance().setCurrentUser(userInfo);
					}else{
						msg.arg1 = 38;
					}
				}else{
					// Failure numbers follow the same split by registration type: 19 for type 1,
					// 39 otherwise.
					if(request.getRegType() ==1 ){
						msg.arg1 = 19;
					}else{
						msg.arg1 = 39;
					}
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				AccountResponse response = (AccountResponse) AccountResponse.createResponse(AccountResponse.class,jsonObject);
				Message msg = Message.obtain();
				if(request.getRegType() == 1){
					msg.arg1 = 19;
				}else{
					msg.arg1 = 39;
				}
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 绑定手机时 检测用户密码
	 */
	public final void bindMobile(final Activity context,final BindRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				ResultResponse response = (ResultResponse) ResultResponse.createResponse(ResultResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 20 for success and 21 for failure.
				if(response.getInfo().code == 0){
					msg.arg1 = 20;
				}else{
					msg.arg1 = 21;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				ResultResponse response = (ResultResponse) ResultResponse.createResponse(ResultResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 21;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 修改用户信息
	 */
	public final void modifyInfo(final Activity context,final ParamListRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				ConfirmResponse response = (ConfirmResponse) ConfirmResponse.createResponse(ConfirmResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 22 for success and 23 for failure.
				if(response.getInfo().code == 0){
					msg.arg1 = 22;
				}else{
					msg.arg1 = 23;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				ConfirmResponse response = (ConfirmResponse) ConfirmResponse.createResponse(ConfirmResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 23;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 修改登录名
	 */
	public final void changeLoginName(final Activity context,final ChangeLoginNameRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				AckResponse response = (AckResponse) AckResponse.createResponse(AckResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 24 for success and 25 for failure; the current user's stored name is not updated
				// here.
				if(response.getInfo().code == 0){
					msg.arg1 = 24;
				}else{
					msg.arg1 = 25;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				AckResponse response = (AckResponse) AckResponse.createResponse(AckResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 25;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 修改密码
	 */
	public final void changePassword(final Activity context,final ChangePasswordRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				StatusResponse response = (StatusResponse) StatusResponse.createResponse(StatusResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 40 for success and 41 for failure; the current user's stored password is not
				// updated here.
				if(response.getInfo().code == 0){
					msg.arg1 = 40;
				}else{
					msg.arg1 = 41;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				StatusResponse response = (StatusResponse) StatusResponse.createResponse(StatusResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 41;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 发送短信验证码
	 */
	public final void sendSms(final Activity context,final SendSmsRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				SmsResponse response = (SmsResponse) SmsResponse.createResponse(SmsResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 32 for success and 33 for failure.
				if(response.getInfo().code == 0){
					msg.arg1 = 32;
				}else{
					msg.arg1 = 33;
					// code 214 is passed on to the handler without a toast
					if(response.getInfo().code == 214){
						msg.arg2 = 214;
					}else{
						Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
					}
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				SmsResponse response = (SmsResponse) SmsResponse.createResponse(SmsResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 33;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 解绑手机号
	 */
	public final void unbindMobile(final Activity context,final UnbindRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				EmptyResponse response = (EmptyResponse) EmptyResponse.createResponse(EmptyResponse.class,jsonObject);
				Message msg = Message.obtain();
				// 36 for success and 37 for failure.
				if(response.getInfo().code == 0){
					msg.arg1 = 36;
				}else{
					msg.arg1 = 37;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				EmptyResponse response = (EmptyResponse) EmptyResponse.createResponse(EmptyResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 37;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 获取UserId
	 */
	public final void queryUserId(final Activity context,final VerifySmsRequest request,final Handler handler){
		showProgress(context);
		NetworkRequester.getInstance().send(
				request,
				new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissProgress();
				UserIdResponse response = (UserIdResponse) UserIdResponse.createResponse(UserIdResponse.class,jsonObject);
				Message msg = Message.obtain();
				if(response.getInfo().code == 0){
					msg.arg1 = 34;
					// arg2 carries the user id only on success; on failure it stays 0 from
					// Message.obtain.
					msg.arg2 = response.getUserId();
				}else{
					msg.arg1 = 35;
					Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
				}
				msg.obj = response;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(JSONObject jsonObject) {
				dismissProgress();
				UserIdResponse response = (UserIdResponse) UserIdResponse.createResponse(UserIdResponse.class,jsonObject);
				Message msg = Message.obtain();
				msg.arg1 = 35;
				msg.obj = response;
				handler.sendMessage(msg);
				Toast.makeText(context, response.getInfo().message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shared by every request. It keeps a reference to the Activity it was created with until it
	 * is dismissed.
	 */
	private static ProgressDialog progressDialog;

	private static void showProgress(Activity context) {
		Logger.log("---this is show prograss---"+progressDialog);
		// With no activity, or one that is finishing, no dialog is created, and a dialog already
		// showing is left as it is.
		if(context == null || context.isFinishing())
			return;
		// A dialog still showing from an earlier request is closed first, so only one is on screen
		// at a time.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new LoadingDialog(context);
		progressDialog.show();
	}


	/**
	 * Public so callers can close the dialog themselves. It does nothing when no dialog is
	 * showing, so repeated calls have no effect.
	 */
	public static void dismissProgress() {
		Logger.log("---this is dismiss prograss---"+progressDialog);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * 加密key&加密算法版本号
	 */
	private final static String ENCRYPT_KEY_VERSION = "0001";
	/**
	 * Encoded public key passed to RsaCipher.encrypt alongside the version string.
	 */
	private final static String ENCRYPT_KEY_PUBLICKEY = "MIGfMA0GCSyCXLu1LAXAYXYFC0LHKARStSFSmJTNN4i9GFoz900uK26Hc41Lz3+1fD+U/CtPCzJbVaGDAw3GGQqJ3NVeIkPd/Muv6u9q3FhDMzoZRXCrVYebfH0WIyCFsFHk08FkpLrHtwpyGoaT9pNrCapw4T23zMTIL4TS0UqbzQKhKieh9JnYFHPHIU9yNtiywfMsVzv18b4utZTUDSKV";//加密key-应随加密算法一同使用
	public static String encryptPassword(String password){
		// Null and empty input are returned as given, so AccountInfo.setPassword stores them
		// unchanged.
		if(password == null || TextUtils.isEmpty(password)){
			return password;
		}else{
			try {
				// The result is "!!", then the four-character version, then the RsaCipher output.
				// For example, "abc" becomes "!!0001" followed by the cipher text. Any exception
				// returns the plain input, which callers detect by comparing the result with what
				// they passed in.
				return "!!"+ENCRYPT_KEY_VERSION+RsaCipher.encrypt(password, ENCRYPT_KEY_PUBLICKEY);
			}catch (Exception e) {
				return password;
			}
		}
	}
}
