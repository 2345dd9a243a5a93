/*
 * Resolves and caches the distribution channel code and the app version name from manifest
 * meta-data, SharedPreferences through SPUtil, and ReaderApk. init fills both caches, and until
 * then the plain getters return "". initMarketCode prefers ReaderApk, then FFSDK_CHANNEL
 * meta-data, then stored "ff_channel". getMarketCode(Context) instead prefers a pending
 * marketCode2, then stored "ff_apk_c2c", then "ff_channel", and overwrites the cached code.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
	private static String marketCode = null;
	private static String versionName = null;
	
	private static final String DEFAULT_MARKET_CODE = "";
	private static final String DEFAULT_VERSION = "";
	/**
	 * 初始化渠道号信息
	 */
	public static void init(Context context) {
		LogDebugger.println("initMarketCode1 "+(context==null));
		if (context == null)
			return;

		initMarketCode(context);
		initVersionName(context);
	}

	/**
	 * 获取游戏的版本号
	 * @param context
	 */
	public static String initVersionName(Context context) {
		// Text after the first underscore is dropped, e.g. "2.3.1_beta" becomes "2.3.1". A failed
		// lookup leaves the cache empty, so the next call retries.
		if (StringUtils.isNull(versionName)) {
			versionName = getApkVersionName(context);
			if (versionName == null)
				return null;
			if (versionName.indexOf("_") >= 0) {
				versionName = versionName.substring(0, versionName.indexOf("_"));
			}
		}
		return versionName;
	}
	/**
	 * 初始化渠道号信息
	 * 读取manifest中的FFSDK_CHANNEL并保存,读取不到时使用已保存的值;
	 * 如果ReaderApk能读取到渠道号则优先使用
	 * @param context
	 */
	public static void initMarketCode(Context context) {
		// Resolves only once per process, unless setMarketCode(null) clears the cache.
		if (marketCode != null)
			return;

		String channel = getMetaData(context, "FFSDK_CHANNEL");
		if (channel != null) {
			// The manifest value is uppercased and persisted, so a later launch without the
			// meta-data reuses it.
			channel = channel.toUpperCase();
			SPUtil.setSP(context, "ff_channel", channel);
		} else {
			channel = SPUtil.getSP(context, "ff_channel", DEFAULT_MARKET_CODE);
		}
		// A non-empty ReaderApk channel overrides the others for this process but is not
		// persisted.
		String appChannelCode = ReaderApk.readChannel(context);
		if (!StringUtils.isNull(appChannelCode)) {
			marketCode = appChannelCode;
			return;
		}
		marketCode = channel;
	}

	public static String getVersionName() {
		if (versionName == null)
			return DEFAULT_VERSION;

		return versionName;
	}

	public static String getMarketCode() {
		if (marketCode == null) {
			return DEFAULT_MARKET_CODE;
		}
		return marketCode;
	}

	public static void setMarketCode(String marketCode) {
		ManifestUtil.marketCode = marketCode;
	}

	/**
	 * Pending channel set through setMarketCode2, consumed by the next getMarketCode(Context)
	 * call.
	 */
	private static String marketCode2;

	/**
	 * 返回渠道号信息
	 * @param context
	 */
	public static String getMarketCode(Context context) {
		// Persists the pending value once and clears it, so later calls read it back from
		// preferences.
		if (!StringUtils.isNull(marketCode2)) {
			SPUtil.setSP(context,"ff_apk_c2c", marketCode2+"");
			marketCode2 = "";
		}
		String tmpMarketCode= SPUtil.getSP(context,"ff_apk_c2c", "");
		if(!StringUtils.isNull(tmpMarketCode) ){
			marketCode = tmpMarketCode;
		}else{
			marketCode = SPUtil.getSP(context,"ff_channel", "");
		}
		
		return marketCode;
	}

	public static void setMarketCode2(String marketCode2) {
		ManifestUtil.marketCode2 = marketCode2;
	}

	/**
	 * 获取游戏的版本号
	 * @param context
	 */
	public static String getApkVersionName(Context context) {
		try {
			String pkName = context.getPackageName();
			return context.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getApkVersionCode(Context context) {
		int versionCode = 0;
		try {
			String pkName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
			return versionCode;
		}
		return versionCode;
	}

	/**
	 * Returns null when the key is absent, the metaData bundle is missing, or the lookup throws.
	 * Non-string values such as integers come back as their toString text.
	 */
	public static String getMetaData(Context context, String key) {
		String metaDataValue = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get(key);
			if (value == null)
				return null;
			metaDataValue = value.toString();
		} catch (Exception e) {
			return null;
		}
		return metaDataValue;
	}

	public static String getUCode(Context context) {
		return "";
	}
}
