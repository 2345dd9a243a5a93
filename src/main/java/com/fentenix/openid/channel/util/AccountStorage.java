/*
 * Wraps one private SharedPreferences file. Each user's bind-phone choice is stored as text, keyed
 * by the user name itself.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.openid.channel.AccountManager;

/**
 * The library's saved account data (preferences "fentenix_openid_account"): the last user, the
 * user list, and per user name whether binding a phone is skipped.
 */
public final class AccountStorage {
	private static final String PREF_NAME = "fentenix_openid_account";
	private final SharedPreferences preferences;

	/**
	 * Uses the context that AccountManager holds.
	 */
	public AccountStorage() {
		// AccountManager must already hold a context when this runs.
		this(AccountManager.getInstance().getContext());
	}

	public AccountStorage(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public void putString(String key, String value) {
		// commit writes synchronously, before it returns.
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * True when "don't remind" was chosen for this user ({@link RemindPreference}).
	 */
	public boolean isBindPhoneSkipped(String username) {
		// The default is "false", and parseBoolean ignores case, so "TRUE" is true and any other
		// text is false.
		return Boolean.parseBoolean(getString(username, "false"));
	}
}
