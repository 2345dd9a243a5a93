/*
 * A single shared instance. BramelioPlugin.init must set the context before any package check,
 * while the class checks need no context. The message map is a plain HashMap with no locking, and
 * BramelioPlugin.pay empties it when each pay starts. Channel checks are answered fresh on every
 * call, with nothing cached.
 */
package com.bramelio.plugin.manager.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramelio.plugin.conf.PluginConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the messages of the pay in progress (the order and the gateway's answer to its init) and tells which
 * channels can pay here: a channel's plug-in is installed when its code is in the app, its payment app when
 * the package manager has it.
 */
public final class MessageCache {
	private static final MessageCache INSTANCE = new MessageCache();

	/**
	 * Class names probed with Class.forName: a channel counts as installed when its class loads
	 * through this class's loader.
	 */
	private static final String UPMP_PLUGIN = "com.unionpay.uppay.PayActivity";
	private static final String ALIPAY_PLUGIN = "com.alipay.sdk.app.PayTask";
	private static final String WECHAT_WAP_PLUGIN = "com.bramelio.plugin.inner_plugin.wxwp.activity.WXWapPayActivity";
	private static final String WECHAT_PLUGIN_PLUGIN = "com.tencent.mm.opensdk.openapi.WXAPIFactory";
	private static final String BAIDU_PAY_PLUGIN = "com.baidu.paysdk.api.BaiduPay";
	private static final String QQ_PAY_PLUGIN = "com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * Application context from init. It is null until then, so packageInfo would throw
	 * NullPointerException.
	 */
	private Context context;
	/**
	 * put overwrites an existing key, and get returns null for an absent one.
	 */
	private final Map<String, String> messages = new HashMap<String, String>();

	public static MessageCache getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void put(String key, String value) {
		messages.put(key, value);
	}

	public String get(String key) {
		return messages.get(key);
	}

	public void clearAll() {
		messages.clear();
	}

	public boolean isUpmpPayPluginInstalled() {
		return hasClass(UPMP_PLUGIN);
	}

	public boolean isAlipayPluginInstalled() {
		return hasClass(ALIPAY_PLUGIN);
	}

	public boolean isWechatWapPluginInstalled() {
		return hasClass(WECHAT_WAP_PLUGIN);
	}

	public boolean isWechatPluginInstalled() {
		return hasClass(WECHAT_PLUGIN_PLUGIN);
	}

	public boolean isBaiduPayPluginInstalled() {
		return hasClass(BAIDU_PAY_PLUGIN);
	}

	public boolean isQqPayPluginInstalled() {
		return hasClass(QQ_PAY_PLUGIN);
	}

	public boolean isWechatInstalled() {
		return packageInfo(WECHAT_PACKAGE) != null;
	}

	public boolean isQqPayInstalled() {
		return packageInfo(QQ_PACKAGE) != null;
	}

	/**
	 * Both WeChat checks read the same package. An absent app gives -1, which fails the minimum of
	 * 1.
	 */
	public boolean isWechatPaySupportVersion() {
		return versionCode(WECHAT_PACKAGE) >= PluginConfig.WECHAT_PAY_MIN_VERSION;
	}

	public boolean isWechatPluginPaySupportVersion() {
		return versionCode(WECHAT_PACKAGE) >= PluginConfig.WECHAT_PLUGIN_PAY_MIN_VERSION;
	}

	public boolean isQqPaySupportVersion() {
		return versionCode(QQ_PACKAGE) >= PluginConfig.QQ_PAY_MIN_VERSION;
	}

	private boolean hasClass(String name) {
		try {
			// Passing false loads the class without running its static initialisers.
			Class.forName(name, false, MessageCache.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private PackageInfo packageInfo(String packageName) {
		try {
			// Flags of 0 ask only for the basic PackageInfo, which includes versionCode.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private int versionCode(String packageName) {
		PackageInfo info = packageInfo(packageName);
		// -1 marks an absent package and lies below any minimum of 0 or more.
		return info == null ? -1 : info.versionCode;
	}
}
