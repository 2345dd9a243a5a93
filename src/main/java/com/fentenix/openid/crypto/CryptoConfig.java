/*
 * A lazily created singleton holding the RSA public key and key sequence used to encrypt payloads.
 * The constructor reads these values from the private PUBLIC_KEY_FILE preferences, falling back to
 * the built-in defaults. It also registers itself as a change listener, so later writes to those
 * keys replace the in-memory values. The fields are volatile, so an update made by the listener is
 * seen by other threads reading through the getters.
 */
package com.fentenix.openid.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentenix.openid.channel.AccountManager;

public final class CryptoConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
	private volatile String modulus = "";
	private volatile String exponent = "";
	private volatile String absPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCs9FrLDMw/acHx5RD8vPjRUp7F/gnmaKIEcq8wHQZCC01QrpDnyXmqktOxkqVYLUpPT3BZNy6mOfc53XYGuin+hwOk6a9fU9zrNVN8zXlO/V/50+oWsPU+J8EQ6bVkHUgWZlg5GPcLwNvKAd7WElC8ZTf0tQhFzI5raajcOGrBwQIDAQAB";	//default public key
	public static String KEY_FILE_PREF = "PUBLIC_KEY_FILE";
	public static String MODULUS_KEY = "PUBLIC_MODULUS";
	public static String EXPONENT_KEY = "PUBLIC_EXPONENT";
	public static String ABS_PUBLIC_KEY_KEY = "AbsPublicKey";
	public static String KEY_SEQ_KEY = "KeySeq";
	
	/**
	 * Unlike the other values, this is never read from or updated by preferences.
	 */
	String keyVersion = "001"; //public key version
	volatile String keySeq = "00330"; //default public key seq
	private int flag = 1;
	
	private static CryptoConfig instance = null;
	
	/**
	 * The first call builds the instance and needs AccountManager's context to be available,
	 * because the constructor opens the preferences through it.
	 */
	public static CryptoConfig getInstance() {
		if(instance == null) {
			instance = new CryptoConfig();
		}
		return instance;
	}
	
	private CryptoConfig() {
		SharedPreferences sp = AccountManager.getInstance().getContext().getSharedPreferences(KEY_FILE_PREF, Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		
		// A stored value overrides the field default; a key that was never written keeps the
		// default, e.g. a missing KeySeq leaves 00330.
		modulus = sp.getString(MODULUS_KEY, this.modulus);
		exponent = sp.getString(EXPONENT_KEY, this.exponent);
		absPublicKey = sp.getString(ABS_PUBLIC_KEY_KEY, this.absPublicKey);
		keySeq = sp.getString(KEY_SEQ_KEY, this.keySeq);
	}
	
	public final String getAbsPublicKey() {
		return this.absPublicKey;
	}
	
	public final String getKeyVersion() {
		return this.keyVersion;
	}
	
	public final String getKeySeq() {
		return this.keySeq;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Keys are compared ignoring case, and unrelated keys are ignored. When a key is removed,
		// getString falls back to the current field, so the previous value is kept.
		if(key.equalsIgnoreCase(MODULUS_KEY)) {
			this.modulus = sp.getString(key, this.modulus);
		}else if(key.equalsIgnoreCase(EXPONENT_KEY)) {
			this.exponent = sp.getString(EXPONENT_KEY, this.exponent);
		}else if(key.equalsIgnoreCase(ABS_PUBLIC_KEY_KEY)) {
			this.absPublicKey = sp.getString(ABS_PUBLIC_KEY_KEY, this.absPublicKey);
		}else if(key.equalsIgnoreCase(KEY_SEQ_KEY)) {
			this.keySeq = sp.getString(KEY_SEQ_KEY, this.keySeq);
		}
	}
}
