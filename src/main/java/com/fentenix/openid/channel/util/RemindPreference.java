/*
 * Keeps each user's "don't remind" flag in AccountStorage, keyed by the user name itself.
 */
package com.fentenix.openid.channel.util;

import android.content.Context;

/**
 * The bind-phone screen's "don't remind" choice, per user name.
 */
public final class RemindPreference {
	private final AccountStorage storage;

	public RemindPreference(Context context) {
		storage = new AccountStorage(context);
	}

	public void setNotRemind(String username, boolean notRemind) {
		// The flag is stored as the text "true" or "false".
		storage.putString(username, String.valueOf(notRemind));
	}
}
