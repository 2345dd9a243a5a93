/*
 * Downloads one file in up to five byte ranges on the manager's executor, keeping progress in
 * DownloadManager.store so a later task for the same url can resume from the stored range rows.
 * run() checks the network and claims the url in DownloadManager.tasks. It then either restarts
 * the stored ranges, or probes the server and lets prepareDownload split the file and start one
 * RangeDownloader per range. Every range reports byte counts to onStateChanged, which throttles
 * reports to the listener, saves progress, and finishes the task on completion or cancel(). The
 * started downloaders are registered per url in DownloadManager.rangeDownloaders.
 */
package com.bradevik.syj.download.manager;

import android.content.pm.PackageManager;

import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;
import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.model.DownloadProgress;
import com.bradevik.syj.download.core.DownloadCallback;
import com.bradevik.syj.download.core.StateCallback;
import com.bradevik.syj.download.util.AppUtils;
import com.bradevik.syj.download.util.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工作任务
 */
 final class RangedDownloadTask implements StateCallback, Runnable {
    /**
     * Bytes counted across all ranges. onStateChanged adds each delta under the task's lock and
     * clamps the result at totalLength.
     */
    private int downloaded;
    private int percent;
    private DownloadMessage taskInfo;
    /**
     * Length in bytes. It starts as the stored maxProgress and becomes the server's content length
     * in prepareDownload; the last range's end equals it.
     */
    int totalLength;
    /**
     * Count and time at the last progress report; onStateChanged derives the speed from the change
     * since them.
     */
    private int lastDownloaded;
    private long lastTime;
    private DownloadCallback listener;
    /**
     * Stored range rows of a resumed task; run() restarts each one as its own RangeDownloader.
     */
    private List threads;
     boolean resumed;
    /**
     * Cleared in run() when there is no network or the listener's shouldRetry returns false. In
     * that case nothing starts and the url is not claimed.
     */
    private boolean allowed;
    /**
     * Set in prepareDownload when a complete archive is already on disk; no ranges start and the
     * task ends at once.
     */
    private boolean completed;
    private DownloadInfo finishedInfo;
     final DownloadManager manager;
     /**
      * Set by cancel() and by completion, and never cleared here. Once it is set, every later
      * report runs the cancelled block in onStateChanged.
      */
     boolean cancelled;

     /**
      * A stored task counts as resumed only when its range rows are still in the store; with none,
      * the task row is dropped and run() starts a fresh download.
      */
     RangedDownloadTask(DownloadManager manager, DownloadMessage taskInfo, DownloadCallback listener) {
         this.manager = manager;
         this.allowed = true;
         this.taskInfo = taskInfo;
         this.listener = listener;
         // Progress and length start from the passed message and are recomputed below when range
         // rows exist.
         this.downloaded = taskInfo.progress;
         this.totalLength = taskInfo.maxProgress;
         this.lastTime = System.currentTimeMillis();
         this.lastDownloaded = 0;
         if (DownloadManager.store.getDownloadTask(taskInfo.url) != null) {
             if (!taskInfo.file.exists()) {
                 DownloadManager.store.removeDownloadTask(taskInfo.url);
             }

             this.threads = DownloadManager.store.getFiles(taskInfo.url);
             if (this.threads != null && this.threads.size() != 0) {
                 this.resumed = true;
                 // The count goes on from the ranges' rows, which the task's saved progress may be
                 // ahead of: what each range still lacks (the last range's end is the length itself,
                 // the others' the index of their last byte) is not counted yet.
                 this.downloaded = this.totalLength;
                 for (Object row : this.threads) {
                     DownloadProgress range = (DownloadProgress) row;
                     // Take a 25,000,001-byte file with rows 0..12,499,999 and
                     // 12,500,000..25,000,001. They still lack 12,500,000 + 12,500,001 =
                     // 25,000,001 bytes, so downloaded becomes 0.
                     this.downloaded -= range.end - range.start + (range.end == this.totalLength ? 0 : 1);
                 }
             } else {
                 DownloadManager.store.removeDownloadTask(taskInfo.url);
             }
         }

     }

     /**
      * In this class the flag is read only by onStateChanged, so a cancel takes effect at the next
      * progress report from a range.
      */
     public final void cancel() {
         this.cancelled = true;
     }

     @Override
     public final void run() {
         // Network type 0 blocks the start; type 5 leaves the choice to the listener's
         // shouldRetry, and with no listener the download goes ahead.
         if (NetworkUtils.getNetworkType(this.manager.context) == 0) {
             if (this.listener != null) {
                 ToastUtil.showToast(this.manager.context,
                         ResourceUtil.getStringId(this.manager.context, "qql_noNetWorkCon"));
                 this.listener.onError(0, this.taskInfo.url);
             }

             this.allowed = false;
         } else if (NetworkUtils.getNetworkType(this.manager.context) == 5) {
             if (this.listener != null) {
                 this.allowed = this.listener.shouldRetry(
                         5,
                         this.manager.context.getString(
                                 ResourceUtil.getStringId(this.manager.context, "qql_noWIFIDownloading")));
             }
         }

         // The url key in DownloadManager.tasks keeps a second task for the same url from running.
         // It is released on errorCode 1, on failure, when a complete file is reused, and on
         // completion or cancel in onStateChanged.
         if (this.allowed && !DownloadManager.tasks.containsKey(this.taskInfo.url)) {
             DownloadManager.tasks.put(this.taskInfo.url, this);
             if (this.resumed) {
                 this.totalLength = this.taskInfo.maxProgress;
                 // A stored errorCode of 1 releases the url and stops without restarting any
                 // range.
                 if (this.taskInfo.errorCode == 1) {
                     DownloadManager.tasks.remove(this.taskInfo.url);
                     return;
                 } else {
                     ArrayList downloaders = new ArrayList();
                     Iterator iterator = this.threads.iterator();

                     while (iterator.hasNext()) {
                      DownloadProgress range = (DownloadProgress) iterator.next();
                         RangeDownloader downloader = new RangeDownloader(this, range, this);
                         this.manager.executor.execute(downloader);
                         downloaders.add(downloader);
                     }

                     // The downloaders are already submitted here, so clearing the local list when
                     // the url already has an entry does not stop them.
                     if (!DownloadManager.rangeDownloaders.containsKey(this.taskInfo.url)) {
                         DownloadManager.rangeDownloaders.put(this.taskInfo.url, downloaders);
                     } else {
                         downloaders.clear();
                     }

                     return;
                 }
             } else {
                 HttpURLConnection httpURLConnection = null;

                 try {
                     // The probe request goes to taskInfo.name. Only a 200 or 206 answer reaches
                     // prepareDownload; any other code is thrown as an IOException into the catch.
                     httpURLConnection = NetworkUtils.openConnection(this.taskInfo.name);
                     int responseCode = httpURLConnection.getResponseCode();
                     if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                         this.prepareDownload(httpURLConnection);
                     } else {
                         throw new IOException("HTTP " + responseCode);
                     }
                 } catch (Exception e) {
                     // On failure the stored row, if there is one, records the progress so far
                     // with errorCode 4 before the listener gets error 16.
                     this.manager.cancelDownload(this.taskInfo.url);
                     if (DownloadManager.store.getDownloadTask(this.taskInfo.url) != null) {
                         this.taskInfo.progress = this.downloaded;
                         this.taskInfo.errorCode = 4;
                         DownloadManager.store.updateDownloadTask(this.taskInfo);
                     }
                     DownloadManager.tasks.remove(this.taskInfo.url);

                     if (this.listener != null) {
                         this.listener.onError(16, this.taskInfo.url);
                     }
                 } finally {
                     if (httpURLConnection != null) {
                         // The probe connection is closed on every path; prepareDownload reads
                         // only its content length.
                         httpURLConnection.disconnect();
                     }

                 }

             }
         }
     }

     private void prepareDownload(HttpURLConnection connection) {
         this.totalLength = connection.getContentLength();
         // A file already on disk at exactly the server's length is reused only if PackageManager
         // can parse it as a package archive; otherwise it is deleted and fetched again.
         if (this.taskInfo.file.exists() && this.taskInfo.file.length() == this.totalLength) {
             if (this.manager.context.getPackageManager().getPackageArchiveInfo(this.taskInfo.file.getPath(), PackageManager.GET_ACTIVITIES)
                     == null) {
                 this.taskInfo.file.delete();
             } else {
                 this.completed = true;
                 DownloadManager.tasks.remove(this.taskInfo.url);
                 this.finishedInfo = new DownloadInfo(
                         this.taskInfo.file,
                         this.taskInfo.url,
                         this.taskInfo.name,
                         this.taskInfo.iconUrl,
                         this.taskInfo.appName, "",
                         System.currentTimeMillis());
                 if (this.listener != null) {
                     this.listener.onFileReady(
                             this.taskInfo.file,
                             this.finishedInfo,
                             this.totalLength);
                 }
             }
         }

         if (!this.completed) {
             // A fresh download counts from 0 and records the server's length as maxProgress
             // before the row is stored.
             this.downloaded = this.taskInfo.progress = 0;
             this.taskInfo.maxProgress = this.totalLength;
             // An existing row is left as it is. Only a new row is added, after which the handler,
             // if any, gets message 1.
             if (DownloadManager.store.getDownloadTask(this.taskInfo.url) == null) {
                 DownloadManager.store.addDownloadTask(this.taskInfo);
                 if (this.taskInfo.handler != null) {
                     this.taskInfo.handler.sendEmptyMessage(1);
                 }

                 // errorCode 1 here releases the url and stops before any range starts and before
                 // rangeDownloaders gets an entry.
                 if (this.taskInfo.errorCode == 1) {
                   DownloadManager.tasks.remove(this.taskInfo.url);
                     return;
                 }
             }
         }

         // The list stays empty when the file was already complete, yet it is still registered
         // under the url below.
         ArrayList downloaders = new ArrayList();
         if (!this.completed) {
             // One range up to 10 MiB (10485760 bytes), otherwise one per whole 10 MiB, capped at
             // 5: 25 MiB gives 2 ranges, and 80 MiB gives 8, capped to 5.
             int rangeCount = 1;
             if (this.totalLength > 10485760) {
                 rangeCount = this.totalLength / 10485760;
                 if (rangeCount > 5) {
                     rangeCount = 5;
                 }
             }

             // The leftover from the split goes to the last range: 25,000,001 bytes in 2 ranges
             // gives chunk 12,500,000 and remainder 1.
             int chunk = this.totalLength / rangeCount;
             int remainder = this.totalLength % chunk;

             for (int i = 0; i < rangeCount; ++i) {
                 // Ranges other than the last end at start+chunk-1. The last ends at totalLength
                 // itself, e.g. 12,500,000 + 12,500,000 + 1 = 25,000,001, and RangeDownloader
                 // turns that into totalLength-1 in the Range header.
                 int start = i * chunk;
                 int end = start + chunk - 1;
                 if (i == rangeCount - 1) {
                     end = start + chunk + remainder;
                 }

          // The id depends only on url and range index, so a rerun for the same url gets the same
          // ids and skips ranges that already have rows.
          String id = AppUtils.sha256(this.taskInfo.url + i);
          // The last argument is taskInfo.progress, which the reset above always leaves at 0
          // inside this loop.
          DownloadProgress range = new DownloadProgress(
                          this.taskInfo.file, this.taskInfo.url, this.taskInfo.name, start, end, id, this.taskInfo.progress);

                 RangeDownloader downloader = null;
                 if (DownloadManager.store.getFile(id) == null) {
                     downloader = new RangeDownloader(this, range, this);
                     this.manager.executor.execute(downloader);
                 }

                 // Only started downloaders are listed, so a rerun whose ranges partly have rows
                 // lists fewer of them.
                 if (downloader != null) {
                     downloaders.add(downloader);
                 }
             }
         }

         // The first list registered for a url wins; a later list is dropped while its downloaders
         // keep running.
         if (!DownloadManager.rangeDownloaders.containsKey(this.taskInfo.url)) {
             DownloadManager.rangeDownloaders.put(this.taskInfo.url, downloaders);
         }

     }

     /**
      * Synchronized because every RangeDownloader of this task reports here from its own executor
      * thread.
      */
     @Override
     public final void onStateChanged(int deltaSize) {
         synchronized (this) {
             this.downloaded += deltaSize;
             int currPercent = (int) (this.downloaded * 1.0D / this.totalLength * 100.0D);
             // The percent is computed before downloaded is clamped, so it is capped on its own.
             // For example, 26,000,000 of 25,000,001 gives 104, which is stored as 100, and
             // downloaded clamps to 25,000,001.
             currPercent = currPercent > 100 ? 100 : currPercent;
             this.downloaded = this.downloaded > this.totalLength ? this.totalLength : this.downloaded;
             long currTime = System.currentTimeMillis();
             // Progress is reported at most once per whole elapsed second; the cast applies to the
             // millisecond difference before the division.
             int timeDeltaInSeconds = (int) (currTime - this.lastTime) / 1000;
             // downloaded was clamped just above, so its condition always holds here. The real
             // gates are a listener and one whole elapsed second.
             if (this.listener != null && timeDeltaInSeconds > 0 && this.downloaded <= this.totalLength) {
                 this.lastTime = currTime;
                 // Bytes per second since the last report: 3,000,000 bytes over 2 s gives
                 // 1,500,000. The first report shows 0 because lastDownloaded is still 0.
                 int speed = (this.downloaded - this.lastDownloaded) / (timeDeltaInSeconds == 0 ? 1 : timeDeltaInSeconds);
                 if (this.lastDownloaded == 0) {
                     speed = 0;
                 }

                 this.listener.onProgress(currPercent, this.totalLength, this.downloaded, speed, this.cancelled);
                 this.percent = currPercent;
                 this.lastDownloaded = this.downloaded;
                 // Each throttled report also saves the progress to the store with errorCode 2.
                 this.taskInfo.progress = this.downloaded;
                 this.taskInfo.errorCode = 2;
                 DownloadManager.store.updateDownloadTask(this.taskInfo);
             }

             // Completion sets cancelled, so this fires once per task, and the cancelled block
             // below runs on the same call with a final onProgress at speed 0.
             if (this.totalLength <= this.downloaded && !this.cancelled) {
                 this.cancelled = true;
                 DownloadManager.store.removeDownloadTask(this.taskInfo.url);
                 DownloadManager.tasks.remove(this.taskInfo.url);
                 this.finishedInfo = new DownloadInfo(
                         this.taskInfo.file,
                         this.taskInfo.url,
                         this.taskInfo.name,
                         this.taskInfo.iconUrl,
                         this.taskInfo.appName, "",
                         System.currentTimeMillis());
                 if (this.listener != null) {
                     this.listener.onFileReady(
                             this.taskInfo.file,
                             this.finishedInfo,
                             this.totalLength);
                 }
             }

             // The flag is never reset, so after cancel or completion every further delta from a
             // range saves progress with errorCode 4 and repeats the final onProgress.
             if (this.cancelled) {
                 this.taskInfo.progress = this.downloaded;
                 this.taskInfo.errorCode = 4;
                 if (this.listener != null) {
                     this.listener.onProgress(currPercent, this.totalLength, this.downloaded, 0, this.cancelled);
                 }
                 DownloadManager.store.updateDownloadTask(this.taskInfo);
                 DownloadManager.tasks.remove(this.taskInfo.url);
             }

         }
     }
 

 }
