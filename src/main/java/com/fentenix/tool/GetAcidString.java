/*
 * Opens the file as a zip only to read its archive comment; no entry is ever read.
 */
package com.fentenix.tool;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the channel id (acid) from an APK: its zip comment.
 */
public final class GetAcidString {

	/**
	 * @return the APK's zip comment, trimmed; "" when it has none
	 */
	public static String getAcid(File apkFile) throws IOException {
		ZipFile apk = new ZipFile(apkFile);
		try {
			String comment = apk.getComment();
			return comment == null ? "" : comment.trim();
		} finally {
			// This runs even if getComment throws; a file that is not a zip fails earlier, in the
			// constructor, with an IOException for the caller.
			apk.close();
		}
	}
}
