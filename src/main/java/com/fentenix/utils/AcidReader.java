/*
 * Resolves the acid string: with no global Context it returns 999, otherwise a file named acid in
 * the app's private storage wins over the value GetAcidString extracts from the installed APK.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.tool.GetAcidString;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 读取acid。
 * 闪存中存在acid文件时从中读取，否则从apk包中读取。
 */
public class AcidReader {
	private final static String TAG = AcidReader.class.getSimpleName();
	public static String getAcid() {
		Context context = Global.getContext();
		if (context == null) {
			return "999";
		}

		if (hasAcidFile(context)) {
			return readAcidFile(context);
		} else {
			return readAcidFromApk(context);
		}
	}

	/**
	 * 从apk文件读取acid
	 */
	private static String readAcidFromApk(Context context) {
		// If the package lookup throws, the empty string is returned, not the 999 fallback used
		// below.
		String acid = "";
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return acid;
		}

		if (!TextUtils.isEmpty(packageName)) {
			try {
				LogUtil.info(TAG, "sourceDir: " + packageInfo.applicationInfo.sourceDir);
				File srcFile = new File(packageInfo.applicationInfo.sourceDir);
				acid = GetAcidString.getAcid(srcFile);
			} catch (Exception e) {
				LogUtil.debug(TAG, e.toString());
			}
		}

		LogUtil.debug(TAG, "读取apk中的acid：" + acid);
		// An empty result from GetAcidString or a failed read becomes 999.
		if (TextUtils.isEmpty(acid)) {
			acid = "999";
		}

		return acid;
	}

	/**
	 * 判断闪存中是否存在AcId
	 */
	private static boolean hasAcidFile(Context context) {
		boolean found = false;
		String[] files = context.fileList();
		// Exact, case-sensitive name match; the loop stops at the first hit.
		for (String curFile : files) {
			if (curFile.equals("acid")) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static String readAcidFile(Context context) {
		String acid = "";
		FileInputStream fin;
		try {

			fin = context.openFileInput("acid");
			// The buffer is sized from available() and filled by a single read; an exception
			// before decoding leaves acid empty, and no 999 fallback applies on this path.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			acid = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogUtil.info(TAG, "读取文件中的acid：" + acid);
		return acid;
	}

}
