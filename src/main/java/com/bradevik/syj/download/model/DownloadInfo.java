package com.bradevik.syj.download.model;

import java.io.File;

public final class DownloadInfo extends FileInfo {

	public long finishTime;
	public String appName;
	public String iconUrl;
	public String appType;
	public String packageName;
	public int versionCode; //应用版本号
	
	/**
	 * packageName and versionCode are not set here, so they stay null and 0 until assigned.
	 */
	public DownloadInfo(File file, String url, String name,String iconUrl, String appName,String appType,long finishTime) {
		super(file, url, name);
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.finishTime = finishTime;
		this.appType = appType;
	}
}
