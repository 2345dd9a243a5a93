/*
 * Singleton wrapper around three DAOs. One holds task records by URL, one holds per-range progress
 * entries by id or URL, and one holds finished-download records. Every method is synchronized on
 * the single instance, so calls from download threads through this store run one at a time.
 */
package com.bradevik.syj.download.manager;

import android.content.Context;

import com.bradevik.syj.download.database.FinishedTaskDao;
import com.bradevik.syj.download.database.TaskDao;
import com.bradevik.syj.download.database.ThreadDao;
import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.model.DownloadProgress;

import java.util.List;

public final class DownloadStore {

	private TaskDao downloadDb;
	private ThreadDao fileDb;
	private FinishedTaskDao recordDb;
	private static DownloadStore instance = null;

	private DownloadStore(Context context) {
		downloadDb = new TaskDao(context);
		fileDb = new ThreadDao(context);
		recordDb = new FinishedTaskDao(context);
	}

	/**
	 * Keeps the context from the first call and ignores later ones.
	 */
	public static DownloadStore getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadStore(context);
		}
		return instance;
	}

	public synchronized void addDownloadTask(DownloadMessage downloadMessage) {
		downloadDb.insert(downloadMessage);
	}

	/**
	 * Removes only the task record; the range progress entries for the URL need deleteFile.
	 */
	public synchronized void removeDownloadTask(String url) {
		downloadDb.delete(url);
	}

	public synchronized void updateDownloadTask(
			DownloadMessage downloadMessage) {
		downloadDb.updateProgress(downloadMessage);
	}

	public synchronized DownloadMessage getDownloadTask(String downloadUrl) {
		return (DownloadMessage) downloadDb.findByUrl(downloadUrl);
	}

	public synchronized void addFile(DownloadProgress progress) {
		fileDb.insert(progress);
	}

	/**
	 * Deletes a single range entry by id, while deleteFile clears every entry stored for a URL.
	 */
	public synchronized void removeFile(String id) {
		fileDb.deleteById(id);
	}
	
	public synchronized void deleteFile(String url) {
		fileDb.deleteByUrl(url);
	}

	public synchronized void updateFile(DownloadProgress progress) {
		fileDb.updateProgress(progress);
	}

	public synchronized DownloadProgress getFile(String id) {
		return (DownloadProgress) fileDb.findById(id);
	}

	/**
	 * Returns every progress entry stored for the URL as a raw List.
	 */
	public synchronized List getFiles(String url) {
		return fileDb.findByUrl(url);
	}

}
