/*
 * Download callback that turns DownloadManager events for one URL into DLService messages. onStart
 * records the URL that the later progress and success reports use. On completion it replaces the
 * finished-task record, adding the APK's package name and version code when they can be read. It
 * then reports success and installs the stored file. onEvent removes the task and its saved
 * progress.
 */
package com.bradevik.syj.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradevik.syj.download.database.FinishedTaskDao;
import com.bradevik.syj.download.core.DownloadCallback;
import com.bradevik.syj.download.manager.DownloadManager;
import com.bradevik.syj.download.manager.DownloadStore;
import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.util.AppUtils;

import java.io.File;

final class DLServiceCallback extends DownloadCallback {

	private String downloadUrl;

	final DLService service;

	private final Context context;

	DLServiceCallback(DLService dLService, Context context) {
		this.service = dLService;
		this.context = context;
	}

	@Override
	public final void onStart(String apkName, String url) {
		super.onStart(apkName, url);
		// onProgress and onFileReady receive no URL and use this field, so onStart must run before
		// them.
		this.downloadUrl = url;
		service.onDownloadStatus(downloadUrl, service.MSG_DOWNLOAD_START, 0);
	}

	@Override
	public final void onProgress(int progress, int maxProgress,
			int finishedLength, int speed, boolean isStop) {
		// Updates marked as stopped are never forwarded; only running updates reach
		// updateDownProgress.
		if (isStop) {
			if (DownloadManager.getInstance(context).isDownloading(downloadUrl)) {
				return;
			}
		}
		if (!isStop) {
			service.updateDownProgress(progress, maxProgress, finishedLength,
					downloadUrl, speed);
		}

	}

	@Override
	public final boolean shouldRetry(int networkType, String message) {
		return super.shouldRetry(networkType, message);
	}

	@Override
	public final void onError(int errorCode, String url) {
		super.onError(errorCode, url);
		service.onDownloadStatus(url, service.MSG_DOWNLOAD_ERROR, 0);

	}

	@Override
	public final void onFileReady(File file, DownloadInfo downloadInfo, int fileLength) {
		// 下载成功后存到数据库中去
		FinishedTaskDao finishedTasks = new FinishedTaskDao(context);

		finishedTasks.findByUrl(downloadInfo.url);

		// Deleting before inserting leaves at most one finished record per URL.
		finishedTasks.delete(downloadInfo.url);
		if (file != null && file.exists()) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(
					file.getPath(),
					PackageManager.GET_ACTIVITIES);
			// getPackageArchiveInfo returns null when the file cannot be parsed, and the record
			// then keeps the values it already had.
			if (pi != null) {
				downloadInfo.packageName = pi.packageName;
				downloadInfo.versionCode = pi.versionCode;
			}
		}

		finishedTasks.insert(downloadInfo);

		service.onDownloadStatus(downloadUrl, service.MSG_DOWNLOAD_SUCCESS,
				fileLength);
		// The install path is read back from the record that was just inserted.
		AppUtils.installApk(finishedTasks.findByUrl(downloadUrl).file,
				context);

	}

	@Override
	public final void onEvent(String url, String realUrl) {
		super.onEvent(url, realUrl);
		DownloadStore downloadStore = DownloadStore.getInstance(context);
		// Clears the saved range progress, cancels the running work, and drops both the in-memory
		// task entry and the stored task for this URL.
		downloadStore.deleteFile(url);
		DownloadManager dm = DownloadManager.getInstance(context);
		dm.cancelDownload(url);
		dm.getTasks().remove(url);
		downloadStore.removeDownloadTask(url);

	}

	@Override
	public final void onLog(String url, String realUrl) {
		super.onLog(url, realUrl);
		// The error is keyed by realUrl, which equals url unless a 301 or 302 redirect changed it.
		service.onDownloadStatus(realUrl, service.MSG_DOWNLOAD_ERROR, 0);

	}

}
