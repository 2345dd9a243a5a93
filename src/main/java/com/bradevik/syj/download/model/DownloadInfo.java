package com.bradevik.syj.download.model;

import java.io.File;

public final class DownloadInfo extends FileInfo {

	public long fileSize;
	public String md5;
	public String appId;
	public String channel;
	public String versionCode; //应用版本号
	public int threadCount;
	
	/**
	 * versionCode and threadCount are not set here, so they stay null and 0 until assigned.
	 */
	public DownloadInfo(File file, String url, String name,String appId, String md5,String channel,long fileSize) {
		super(file, url, name);
		this.appId = appId;
		this.md5 = md5;
		this.fileSize = fileSize;
		this.channel = channel;
	}
}
