/*
 * Holds process-wide login state in one lazily created instance: the application context, the
 * current user and a forced-login flag, plus static storage keys, app id and screen orientation
 * that callers set directly. Saved accounts are kept as one JSON array string under userListKey.
 * getUserList parses that string into AccountInfo objects, saveUserList writes them back, and
 * rememberUser moves one account to the front before saving. setContext must run before
 * getUserList or rememberUser, because getUserList builds its storage from that context.
 */
package com.fentenix.openid.channel;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.fentenix.openid.channel.util.AccountStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于保存全局信息，包括当前用户，用户列表等等。
 * 
 */

public class AccountManager {

	/**
	 * 应用级 context
	 */
	private Context context;
	/**
	 * 保存当前用户信息的AccountInfo对象
	 */
	private AccountInfo currentUser;

	public final boolean isForcedLogin() {
		return forcedLogin;
	}

	public final void setForcedLogin(boolean forcedLogin) {
		this.forcedLogin = forcedLogin;
	}

	/**
	 * Starts false and is set by each loginOpenId call.
	 */
	private boolean forcedLogin;

	/**
	 * 该类的单例指针
	 */
	protected static AccountManager instance;

	/**
	 * 保存上一个登录用户的存储key
	 */
	public static String lastUserKey = "last_user";
	/**
	 * 保存用户列表的存储key
	 */
	public static String userListKey = "user_list";

	public static String appId;

	public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * 外界通过getInstance()方法域该类通信
	 * 
	 * @return 返回该类的实例
	 */
	public static AccountManager getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating an instance.
		if (instance == null) {
			synchronized (AccountManager.class) {
				if (instance == null) {
					instance = new AccountManager();
				}
			}
		}
		return instance;
	}

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		// Keeps the application context rather than the one passed in, so this long-lived object
		// does not hold on to an activity; a null argument throws here.
		this.context = context.getApplicationContext();
	}

	public final AccountInfo getCurrentUser() {
		return currentUser;
	}

	public final void setCurrentUser(AccountInfo currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * 获取本地保存的账户列表
	 * 
	 * @return 账户列表List<AccountInfo>
	 */
	public final List getUserList() {
		AccountStorage storage = new AccountStorage(context);
		String userListStr = storage.getString(userListKey, "");
		List userList = new ArrayList();
		// The default empty string, meaning nothing saved yet, gives an empty list.
		if (userListStr.isEmpty()) {
		} else {
			// If parsing fails partway, the error is only printed and the accounts already added
			// are still returned.
			try {
				JSONArray jsonArray = new JSONArray(userListStr);
				for (int i = 0; i < jsonArray.length(); ++i) {
					AccountInfo account = new AccountInfo();
					account.parseJson(jsonArray.getJSONObject(i));
					userList.add(account);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userList;
	}

	public static void saveUserList(List userList) {
		AccountStorage storage = new AccountStorage();
		JSONArray jsonArray = new JSONArray();
		Iterator it = userList.iterator();
		while (it.hasNext()) {
			AccountInfo account = (AccountInfo) it.next();
			JSONObject json;
			// An account whose toJson throws is left out of the array, and the others are still
			// saved.
			try {
				json = account.toJson();
				jsonArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Replaces the whole stored list with this array.
		storage.putString(userListKey, jsonArray.toString());
	}

	/**
	 * 保存当前用户
	 * 
	 * @param account
	 */
	public final void rememberUser(AccountInfo account) {
		List userList = getUserList();
		if (userList == null)
			userList = new ArrayList();
		Iterator it = userList.iterator();
		AccountInfo user;
		while (it.hasNext()) {
			user = (AccountInfo) it.next();
			// Removes at most the first entry with the same user id; the break also stops the
			// iterator being advanced after remove.
			if (user.getUserId() == account.getUserId()) {
				userList.remove(user);
				break;
			}
		}
		// For example, remembering B in [A, B, C] gives [B, A, C], while a new D gives [D, A, B,
		// C].
		userList.add(0, account);
		saveUserList(userList);
	}
}
