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

	public  void onStart(String serverUrl, String message) {

	}
	
	/**
	 * you can handle a download event here
	 * @param url the download url
	 * @param event the event
	 */
	public void onEvent(String url, String event){
		
	}

	/**
	 * The default never gives up, so a caller that relies on this alone retries without limit.
	 */
	public boolean shouldRetry(int failures, String url) {
		return true;
	}

	public void onProgress(int progress, int max, int maxProgress,
			int bytePerSecond, boolean speedable) {
	}

	public void onFileReady(File file, DownloadInfo downloadRequest, int operateSuccess) {
	}
	
	/**
	 * download error
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 */
	public void onError(int errorCode, String errorMessage) {
	}

	public void onLog(String tag, String message) {
	}
}
