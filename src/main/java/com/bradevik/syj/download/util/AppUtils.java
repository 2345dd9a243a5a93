/*
 * Static helpers for downloads: launching the system package installer on an APK file,
 * hex-encoding a SHA-256 digest of a string, and turning a byte-count string into a B, KB or MB
 * label.
 */
package com.bradevik.syj.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public final class AppUtils {

	public static Map cache = new HashMap();

	public static void installApk(File mFile, Context context) {
		// A null or missing file returns without starting anything.
		if ((mFile == null) || (!mFile.exists())) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
		// startActivity needs a new task when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static String sha256(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(s.getBytes("UTF-8"));
			byte[] buf = digest.digest();
			String hex = "";
			for (int i = 0; i < buf.length; i++) {
				// Adding 256 forces three hex digits, so dropping the first keeps a zero-padded
				// pair; byte 0x0A gives 266, then "10a", then "0a".
				hex = hex
						+ Integer.toString(
								(buf[i] & 0xFF) + 256, 16)
								.substring(1);
			}
			return hex;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public static String formatSize(String size) {
		try {
			float bytes = Float.parseFloat(size.trim());
			DecimalFormat df = new DecimalFormat("##0.00");
			// Example: "2097152" gives 2.00MB, "2048" gives 2.00KB, "512" gives 512.00B;
			// unparseable or null input is caught and falls through to "0B".
			if (bytes >= 1048576.0F)
				return df.format(bytes / 1024.0F / 1024.0F) + "MB";
			if ((bytes >= 1024.0F) && (bytes < 1048576.0F))
				return df.format(bytes / 1024.0F) + "KB";
			return df.format(bytes) + "B";
		} catch (Exception e) {
		}
		return "0B";
	}

	/**
	 * 不声明受检异常直接抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
