package com.bradevik.syj.download.model;

import java.io.Serializable;

/**
 * Serializable holder for one app's download details; state is a plain int and no values are
 * checked.
 */
public final class AppDownloadInfo implements Serializable {

	private String appName;
	
	private String iconUrl;
	
	private String downloadUrl;
	
	private String packageName;

	/**
	 * 版本信息
	 */
	private String versionName;

	private int state;

	public final String getAppName() {
		return packageName;
	}

	public final void setAppName(String appName) {
		this.packageName = appName;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final String getPackageName() {
		return appName;
	}

	public final void setPackageName(String packageName) {
		this.appName = packageName;
	}

}
