/*
 * Static helpers around PayLog: initStatistics registers header, app and placeholder user data,
 * and every collected event is tagged with the current session time. collectLog reads the shared
 * sessionTime field set by refreshSessionTime or clearSessionTime.
 */
package com.fentenix.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenix.openid.payload.AppInfo;
import com.fentenix.openid.payload.Header;
import com.fentenix.openid.payload.UserInfo;
import com.fentenix.service.logs.PayLog;

import java.util.Map;

public final class StatisticsUtils {

	private static String sessionTime;

	public static void refreshSessionTime() {
		sessionTime = System.currentTimeMillis() + "";
	}

	public static void clearSessionTime() {
		sessionTime = "";
	}

	public static void sendLogs() {
		PayLog.sendStatisticsLog();
	}

	public static void collectLog(String event, Map param) {
		// The tag is the session time plus fixed suffixes: a session time of 12345 gives
		// 12345_0_27_1, a cleared one _0_27_1, and one never set null_0_27_1.
		PayLog.collect(event, sessionTime + "_" + 0 + "_" + 27 + "_" + 1, param);
	}

	public static void initStatistics(Activity activity, String apptype,
			String apptime, String appname, String version, String channel,
			int platformId) {
		Header header = new Header(version, apptime, channel, appname, apptype,
				platformId);
		final PackageManager pm = activity.getPackageManager();
		ApplicationInfo applicationInfo = null;
		AppInfo appInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
			PackageInfo packageInfo = pm.getPackageInfo(activity
					.getPackageName(), 0);
			String firstInstallTime = "";
			// firstInstallTime stays empty on API 8 and below, where PackageInfo lacks that field.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
				firstInstallTime = packageInfo.firstInstallTime + "";
			}

			appInfo = new AppInfo(applicationInfo.name,
					applicationInfo.packageName, packageInfo.versionCode + "",
					firstInstallTime, "");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, appInfo stays null and is passed to PayLog.init as is.
			e.printStackTrace();
			LogUtil.debug("PayLog", "statistics package name not found");
		}
		PayLog.init(activity, null, header, appInfo, new UserInfo(
				"N/A",
				"N/A",
				"N/A",
				"N/A",
				"N/A",
				"N/A"),
				"http://stats.example:8083/");
	}

}
