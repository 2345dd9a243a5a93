package com.bradevik.syj.download.model;

import java.io.File;
import java.io.Serializable;

public final class DownloadProgress extends FileInfo implements Serializable {
	public String name2;
	public int percent;
	public int totalCount;
	public int currentCount;
	public int code;

	/**
	 * code is not set here and stays 0 until assigned; name2 is separate from name.
	 */
	public DownloadProgress(File file, String url, String name, int percent,
			int totalCount, String name2, int currentCount) {
		super(file, url, name);
		this.percent = percent;
		this.totalCount = totalCount;
		this.name2 = name2;
		this.currentCount = currentCount;
	}
}
