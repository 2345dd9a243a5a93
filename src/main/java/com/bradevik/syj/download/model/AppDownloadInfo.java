/*
 * Plain mutable bean with six private fields. Each field has a final getter and setter that store
 * and return the value as given, with no copying and no defaults beyond Java's null and 0.
 */
package com.bradevik.syj.download.model;

import java.io.Serializable;

/**
 * Serializable holder for one app's download details; state is a plain int and no values are
 * checked.
 */
public final class AppDownloadInfo implements Serializable {

	private String downloadUrl;
	
	private String appName;
	
	/**
	 * Kept as a path string; nothing here creates or checks the directory.
	 */
	private String downloadDir;
	
	/**
	 * 版本信息
	 */
	private String versionName;

	private String iconUrl;

	/**
	 * Stays 0 until set, and this class defines no meaning for any value.
	 */
	private int state;

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getDownloadDir() {
		return downloadDir;
	}

	public final void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
