/*
 * Serializable base holding the file, download URL and display name that DownloadInfo,
 * DownloadMessage and DownloadProgress extend.
 */
package com.bradevik.syj.download.model;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable{
	/**
	 * apk文件存放的路径
	 */
	public File file;
	/**
	 * 下载的url
	 */
	public String url;
	/**
	 * 显示的文件名 如文件A
	 */
	public String name;

	public FileInfo(File file, String url, String name) {
		super();
		this.file = file;
		this.url = url;
		this.name = name;
	}
	
	
}
