/*
 * Lazily creates one shared instance, whose construction makes a new AccountStorage, and supplies
 * the fixed address of the user registration agreement page.
 */
package com.fentenix.openid.channel.network;

import com.fentenix.openid.channel.util.AccountStorage;

public final class AgreementConfig {

	private static AgreementConfig instance = null;

	private static AccountStorage storage;

	private AgreementConfig() {
		storage = new AccountStorage();
	}

	public static AgreementConfig getInstance() {
		if (instance == null) {
			instance = new AgreementConfig();
		}
		return instance;
	}

	public static String getAgreementUrl() {
		return "http://payment.example:8888/cardpay/userRegisterAgreement.html";
	}
}
