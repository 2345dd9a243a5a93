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
	 * 下载完成后的文件路径
	 */
	public String filePath;
	/**
	 * 另一个Url
	 */
	public String url2;
	/**
	 * 下载失败的错误码
	 */
	public int errorCode;
	
	public Handler handler;

	public DownloadMessage(File file, String url, String name, int progress, int maxProgress,
			String filePath, String url2, int errorCode, Handler handler) {
		super(file, url, name);
		this.progress = progress;
		this.maxProgress = maxProgress;
		this.filePath = filePath;
		this.url2 = url2;
		this.errorCode = errorCode;
		this.handler = handler;
	}

}
