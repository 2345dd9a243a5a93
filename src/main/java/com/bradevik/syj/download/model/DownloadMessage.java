package com.bradevik.syj.download.model;

import android.os.Handler;

import java.io.File;
import java.io.Serializable;

/**
 * Download result message; progress and maxProgress are ints, while DownloadInfo.finishTime is a
 * long.
 */
public final class DownloadMessage extends FileInfo implements Serializable{
	
	/**
	 * 下载进度
	 */
	public int progress;
	/**
	 * 最大进度 文件大小
	 */
	public int maxProgress;
	/**
	 * 图标地址
	 */
	public String iconUrl;
	/**
	 * 应用名
	 */
	public String appName;
	/**
	 * 下载失败的错误码
	 */
	public int errorCode;
	
	public Handler handler;

	public DownloadMessage(File file, String url, String name, int progress, int maxProgress,
			String iconUrl, String appName, int errorCode, Handler handler) {
		super(file, url, name);
		this.progress = progress;
		this.maxProgress = maxProgress;
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.errorCode = errorCode;
		this.handler = handler;
	}

}
