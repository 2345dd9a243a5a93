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
		if ((mFile == null) || (!mFile.exists())) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		
		intent.addCategory("android.intent.category.DEFAULT");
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
			String tmp = "";
			for (int i = 0; i < buf.length; i++) {
				tmp = tmp
						+ Integer.toString(
								(buf[i] & 0xFF) + 256, 16)
								.substring(1);
			}
			return tmp;
		} catch (Throwable throwable) {
			// Checked exceptions are rethrown unchanged without being declared.
			throw sneakyThrow(throwable);
		}
	}

	public static String formatSize(String size) {
		try {
			float i = Float.parseFloat(size.trim());
			// Example: "1536" gives "1.50KB" and "1048576" gives "1.00MB"; the output follows the
			// default locale.
			DecimalFormat df = new DecimalFormat("##0.00");
			if (i >= 1048576.0F)
				return df.format(i / 1024.0F / 1024.0F) + "MB";
			if ((i >= 1024.0F) && (i < 1048576.0F))
				return df.format(i / 1024.0F) + "KB";
			return df.format(i) + "B";
		} catch (Exception e) {
		}
		// A null or unparseable size ends here.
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
