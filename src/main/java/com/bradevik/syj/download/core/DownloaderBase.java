/*
 * Abstract base giving each downloader subclass a DatabaseHelper store built from its Context.
 */
package com.bradevik.syj.download.core;

import android.content.Context;

import com.bradevik.syj.download.database.DatabaseHelper;

public abstract class DownloaderBase {
	protected DatabaseHelper store;

	public DownloaderBase(Context context) {
		store = new DatabaseHelper(context);
	}

}
