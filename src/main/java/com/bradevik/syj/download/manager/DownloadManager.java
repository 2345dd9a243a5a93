/*
 * Process-wide download coordinator. startDownload queues a DownloadTask on a fixed pool of
 * threads, and static tables map each URL to its ranged task and its list of range downloaders.
 * cancelDownload and isDownloading read those tables, so getInstance must have run once to create
 * them.
 */
package com.bradevik.syj.download.manager;

import android.content.Context;
import android.os.Handler;

import com.bradevik.syj.download.core.DownloadCallback;
import com.bradevik.syj.download.model.AppDownloadInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {

	Context context;
	ExecutorService executor;
	/**
	 * These static tables are assigned in the constructor and stay null until the first
	 * getInstance call.
	 */
	static DownloadStore store;
	static Hashtable tasks;
	static Hashtable rangeDownloaders;
	private static DownloadManager instance = null;

	private DownloadManager(Context context) {
		this.context = context;
		// At most 32 tasks run at once; DownloadTask and the RangedDownloadTask it starts both use
		// this pool, and extra tasks wait in the queue.
		this.executor = Executors.newFixedThreadPool(32);
		store = DownloadStore.getInstance(context);
		tasks = new Hashtable();
		rangeDownloaders = new Hashtable();

	}

	/**
	 * Only the context from the first call is kept.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);

		}
		return instance;
	}

	public synchronized void startDownload(AppDownloadInfo appInfo, Handler mHandler, DownloadCallback callback) {
		DownloadTask downloadTask = new DownloadTask(this, appInfo, mHandler,
				callback);
		executor.execute(downloadTask);
	}

	public static void cancelDownload(String url) {
		// Cancels the registered ranged task, sets stopFlag to 1 on each range downloader, and
		// drops their list; the entry in tasks stays.
		if (tasks.containsKey(url)) {
			RangedDownloadTask downloadTask = (RangedDownloadTask) tasks.get(url);
			downloadTask.cancel();
		}
		if(rangeDownloaders.containsKey(url)){
			ArrayList downloaders =  (ArrayList)rangeDownloaders.get(url);
			if(downloaders!=null && downloaders.size()>0){
				for(int i=0;i<downloaders.size();i++){
					RangeDownloader downloader = (RangeDownloader)downloaders.get(i);
					downloader.info.stopFlag=1;	
				}
			}
			rangeDownloaders.remove(url);
		}
	}

	public static boolean isDownloading(String url) {
		if (tasks.containsKey(url)) {
			RangedDownloadTask downloadTask = (RangedDownloadTask) tasks.get(url);
			// A registered task counts as downloading until its cancelled flag is set; an unknown
			// URL returns false.
			return !downloadTask.cancelled;
		}
		return false;
	}

	/**
	 * Returns the live table, so a caller's remove changes the manager's own state.
	 */
	public static Hashtable getTasks() {
		return tasks;
	}
}
