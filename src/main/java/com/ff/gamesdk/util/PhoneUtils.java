/*
 * Gathers device facts (model, OS release, API level, carrier) and packs them with SDK and session
 * values into a JSON string. getIMSI classifies the carrier by IMSI prefix. getPhoneInfo reads
 * static fields of FFSDK, Config and SDKConfig and a stored user game id, so its output reflects
 * whatever those hold at call time.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;

import org.json.JSONObject;

public class PhoneUtils {
	public static final String IMSI_MOBILE = "IMSI_MOBILE";
	public static final String IMSI_UNICOM = "IMSI_UNICOM";
	public static final String IMSI_TELECOM = "IMSI_TELECOM";
	public static final String IMSI_UNKNOWN = "IMSI_UNKNOWN";

	/**
	 * 获取手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 获取 android 版本号
	 */
	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// Build.VERSION.SDK holds the API level as text; an unparsable value leaves 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 
	 * 移动 中国移动的IMSI以46000或46002开头。
	 * 
	 * 联通 中国联通的IMSI以46001开头
	 * 
	 * 电信 中国电信的IMSI以46003开头
	 * 
	 * @param context
	 */
	public static String getIMSI(Context context) {
		if (context == null)
			return IMSI_UNKNOWN;
		String imsi = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null subscriber ID, such as with no SIM, makes startsWith throw, and the catch
			// returns IMSI_UNKNOWN.
			imsi = manager.getSubscriberId();
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return IMSI_MOBILE;
			} else if (imsi.startsWith("46001")) {
				return IMSI_UNICOM;
			} else if (imsi.startsWith("46003")) {
				return IMSI_TELECOM;
			} else {
				return IMSI_UNKNOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return IMSI_UNKNOWN;
		}
	}
	/**
	 * 获取手机的其他信息
	 * @param context
	 */
	public static String getPhoneInfo(Context context) {
		// The first failing put ends the filling, but the partly filled JSON is still returned.
		// ChannelId uses the cached market code, so it is "" before ManifestUtil.init runs.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("PhoneModel", PhoneUtils.getPhoneModel()); // 手机型号
			jObject.put("PhoneVersion", PhoneUtils.getPhoneVersion());// android版本号
			jObject.put("PhoneScreen", FFSDK.screenW + "*" + FFSDK.screenH);// 分辨率
			jObject.put("PhoneDeviceId", Config.DEVICE_ID + ""); // 设备的deviceId

			jObject.put("GameId", Config.getAPPID() + ""); // 游戏appId
			jObject.put("ChannelId", ManifestUtil.getMarketCode() + ""); // 游戏marketCode
			jObject.put("Area", FFSDK.ff_getGameArea() + ""); // 游戏服务器ID
			String user_game_id = SPUtil.getSP(context, "KEY_USER_USER_GAME_ID", "");
			jObject.put("ugid", user_game_id + ""); // 用户游戏编号
			jObject.put("token", (Config.TOKEN == null ? "" : Config.TOKEN) + ""); // 用户token
			jObject.put("sdkId", SDKConfig.SDK_ID + ""); // SDKID
			jObject.put("sdkVer", SDKConfig.SDK_VERSION); // SDK版本号
		} catch (Exception e) {
		}

		return jObject.toString();
	}
}
