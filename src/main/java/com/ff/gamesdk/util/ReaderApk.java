package com.ff.gamesdk.util;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 从apk包的注释(zip comment)中读取渠道号
 */
public class ReaderApk {

	/**
	 * 读取不到时返回""
	 */
	public static String init(Context context) {
		try {
			ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
			try {
				String comment = apk.getComment();
				return comment == null ? "" : comment.trim();
			} finally {
				apk.close();
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return "";
		}
	}
}
