/*
 * Listener base class whose methods all do nothing except shouldRetry, which returns true.
 * RangedDownloadTask calls onError, shouldRetry, onProgress and onFileReady on whatever subclass
 * the caller passes in.
 */
package com.bradevik.syj.download.core;

import com.bradevik.syj.download.model.DownloadInfo;

import java.io.File;

/**
 * download default listener, an adapter with empty implementations;
 * override the methods you need to listen to download events
 * @see #onStart(String, String)
 * @see #onEvent(String, String)
 * @see #shouldRetry(int, String)
 * @see #onProgress(int, int, int, int, boolean)
 * @see #onError(int, String)
 */
public class DownloadCallback {

	public  void onStart(String apkName, String url) {

	}
	
	/**
	 * you can handle a download event here
	 * @param url the download url
	 * @param event the event
	 */
	public void onEvent(String url, String event){
		
	}

	/**
	 * The default lets the download go ahead on any network type.
	 */
	public boolean shouldRetry(int networkType, String message) {
		return true;
	}

	/**
	 * RangedDownloadTask passes a percent capped at 100, the total length in bytes, the bytes
	 * counted so far, a bytes-per-second figure and the task's cancelled flag. The speed is 0 on
	 * the first report and on the final report. The flag also turns true once the download
	 * completes.
	 */
	public void onProgress(int progress, int max, int downloaded,
			int bytePerSecond, boolean stopped) {
	}

	/**
	 * Called in two cases: when a complete archive already on disk is reused, and when the ranges'
	 * byte counts reach the total. fileLength is then the total length in bytes.
	 */
	public void onFileReady(File file, DownloadInfo downloadInfo, int fileLength) {
	}
	
	/**
	 * download error
	 * @param errorCode the error code
	 * @param url the download url
	 */
	public void onError(int errorCode, String url) {
	}

	public void onLog(String url, String realUrl) {
	}
}
