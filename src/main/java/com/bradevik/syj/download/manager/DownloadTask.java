/*
 * Runnable that prepares one download. It probes the URL without following redirects and keeps any
 * redirect target. Then, based on the request state and on whether a ranged task is already
 * registered, it starts a RangedDownloadTask, records a stop, or reports failure. A 404 goes to
 * onLog and state 32 goes to onEvent, both before any record is touched.
 */
package com.bradevik.syj.download.manager;

import android.os.Handler;

import com.bradevik.syj.download.http.HeaderName;
import com.bradevik.syj.download.core.DownloadCallback;
import com.bradevik.syj.download.model.AppDownloadInfo;
import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.util.NetworkUtils;
import com.bradevik.syj.download.util.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

final class DownloadTask implements Runnable {

	private Handler handler;
	final DownloadManager manager;
	private DownloadCallback callback;
	private String iconUrl;
	private String appName;
	private String savePath;
	private String url;
	private int status;
	private String versionName;

	DownloadTask(DownloadManager downloadManager , AppDownloadInfo mDownInfo,
			Handler mHandler,DownloadCallback callback) {
		super();
		this.manager = downloadManager;
		this.url = mDownInfo.getDownloadUrl();
		this.savePath = mDownInfo.getDownloadDir();
		this.callback = callback;
		this.iconUrl = mDownInfo.getIconUrl();
		this.appName = mDownInfo.getAppName();
		this.status = mDownInfo.getState();
		this.versionName = mDownInfo.getVersionName();
		this.handler = mHandler;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			String realUrl = url;

			conn = NetworkUtils.openConnection(url);
			// Redirects are read by hand so the Location target becomes realUrl while url stays
			// the key for records and listeners.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty(HeaderName.REFERER.value, url);

			// 重定向时取新地址
			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP||conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
				// Only 301 and 302 count as redirects; in every other case realUrl stays the
				// original URL.
				realUrl = conn
						.getHeaderField(HeaderName.LOCATION.value);
			}

			// A 404 ends the task here without creating a task record.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				if (callback != null)
					callback.onLog(url, realUrl);

				return;
			}

			if (status == 32) {
				if (callback != null)
					callback.onEvent(url, realUrl);

				return;
			}

			if (!DownloadManager.tasks.containsKey(url)) {

				DownloadMessage downloadMessage = DownloadManager.store.getDownloadTask(url);

				String apkName = StorageHelper.buildApkName(url, versionName);
				// Slashes are removed so the name cannot create subdirectories under savePath.
				apkName = apkName.replace("/", "");

				if (callback != null)
					callback.onStart(apkName, url);

				File file = new File(savePath,apkName);

				// 没有记录或文件已不存在时重新建立下载信息
				if (downloadMessage == null||!file.exists()) {
					int maxProgress=0;
					int progress=0;
					if(downloadMessage!=null){
						maxProgress = downloadMessage.maxProgress;
						DownloadManager.store.deleteFile(url);
					}
					downloadMessage = new DownloadMessage(StorageHelper.ensureFile(savePath, apkName),
							url, realUrl, progress, maxProgress, iconUrl,
							appName, status, handler);
				}

				downloadMessage.errorCode = status;

				// State 4 saves the stop in the record and cancels without starting a ranged task.
				if (status == 4) {
					downloadMessage.errorCode = 4;
					DownloadManager.store.updateDownloadTask(downloadMessage);
					manager.cancelDownload(url);
					return;
				}

				RangedDownloadTask task = new RangedDownloadTask(manager,downloadMessage, callback);
				manager.executor.execute(task);

			} else {

				// A ranged task is already registered. State 4 marks the stored record and
				// cancels, and any other state goes to handleFailure.
				if (status == 4) {

					DownloadMessage downloadMessage = DownloadManager.store.getDownloadTask(url);
					if (downloadMessage != null) {
						downloadMessage.errorCode = 4;

						DownloadManager.store.updateDownloadTask(downloadMessage);
						manager.cancelDownload(url);

					}

				} else {
					handleFailure();
				}

			}

		} catch (IOException e) {

			// I/O errors are reported as a failure, and the finally block still disconnects.
			e.printStackTrace();
			handleFailure();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Cancels, removes the task entry, and reports error code 16 to the callback.
	 */
	private void handleFailure() {
		manager.cancelDownload(url);
		manager.tasks.remove(url);
		if (callback != null)
			callback.onError(16, url);

	}

}
