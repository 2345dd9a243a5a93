/*
 * Reads the channel id from the installed APK at sourceDir through GetAcidString.
 */
package com.ff.gamesdk.util;

import android.content.Context;

import com.fentenix.tool.GetAcidString;

import java.io.File;

/**
 * 从apk包的注释(zip comment)中读取渠道号，与AcidReader同用{@link GetAcidString}
 */
public class ReaderApk {

	/**
	 * 读取不到时返回""
	 */
	public static String readChannel(Context context) {
		try {
			return GetAcidString.getAcid(new File(context.getApplicationInfo().sourceDir));
		} catch (Exception e) {
			// Any failure, such as an unreadable file, is logged and gives "", the same value as
			// an APK with no comment.
			LogDebugger.exception(e.getMessage());
			return "";
		}
	}
}
