package com.bradevik.syj.download.model;

import java.io.File;
import java.io.Serializable;

public final class DownloadProgress extends FileInfo implements Serializable {
	public String id;
	public int start;
	public int end;
	public int currentCount;
	public int stopFlag;

	/**
	 * stopFlag is not set here and stays 0 until assigned; id is separate from name.
	 */
	public DownloadProgress(File file, String url, String name, int start,
			int end, String id, int currentCount) {
		super(file, url, name);
		this.start = start;
		this.end = end;
		this.id = id;
		this.currentCount = currentCount;
	}
}
