/*
 * Downloads one byte range of a file on the manager's executor. It sends an HTTP Range request and
 * writes the body into the shared target file at the range's offset. Each chunk's size goes to the
 * StateCallback, and progress is saved to DownloadManager.store about every 9000 bytes. Setting
 * info.stopFlag to 1 from outside ends the loop and saves the unsaved bytes. On an exception, if
 * the range row still exists, it records progress, cancels the url, marks the task resumed and
 * submits a fresh RangeDownloader for the same info.
 */
package com.bradevik.syj.download.manager;

import com.bradevik.syj.download.model.DownloadProgress;
import com.bradevik.syj.download.core.StateCallback;
import com.bradevik.syj.download.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * 分段下载
 */
 final class RangeDownloader implements Runnable {
    /**
     * Bytes of this run already added to info.start and persisted.
     */
    private int savedBytes;
    /**
     * Starts at info.currentCount and grows by every byte written. It is compared with the range
     * length and with savedBytes.
     */
    private int sessionBytes;
    private StateCallback listener;
    DownloadProgress info;
    final RangedDownloadTask task;

    /**
     * Resets stopFlag to 0 on the shared info, so a resubmitted downloader is not stopped by the 1
     * left over from the failed attempt.
     */
    public RangeDownloader(RangedDownloadTask task, DownloadProgress info, StateCallback listener) {
        this.task = task;
        this.info = info;
        this.listener = listener;
        this.info.stopFlag = 0;
        this.savedBytes = 0;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        RandomAccessFile raf = null;

        try {
            // Resumed ranges already have their rows; a new range gets its row before the first
            // attempt, so a failure of that attempt is retried below.
            if (!this.task.resumed) {
                DownloadManager.store.addFile(this.info);
            }
            connection = NetworkUtils.openConnection(this.info.name);
            int lastByte = this.info.end;
            // HTTP byte ranges are inclusive. When the range ends at the file length, the last
            // index is one less, e.g. totalLength 1000 and start 750 gives "bytes=750-999".
            if (this.info.end == this.task.totalLength) {
                lastByte = this.task.totalLength - 1;
            }

            connection.setRequestProperty(
                    "Range",
                    "bytes=" + this.info.start + "-" + lastByte);
            // In "rwd" mode each write is synced to storage before returning.
            raf = new RandomAccessFile(this.info.file, "rwd");
            // Any other status code skips the transfer without an exception, so no retry happens.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL || connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                this.transfer(connection, raf);
            }
        } catch (Exception e) {
            // A null row means the range already completed and was removed, so no retry is
            // scheduled.
            if (DownloadManager.store.getFile(this.info.id) != null) {
                // Adds the bytes written but not yet saved. Example: 25000 written with 20000
                // saved moves start forward by 5000.
                this.info.start += this.sessionBytes - this.savedBytes;
                this.info.stopFlag = 1;
                this.task.manager.cancelDownload(this.info.url);
                DownloadManager.tasks.remove(this.info.url);
                DownloadManager.store.updateFile(this.info);
                // Set before resubmitting, so the new runner skips addFile and reuses the existing
                // row.
                this.task.resumed = true;
                this.task.manager.executor.execute(
                        new RangeDownloader(
                                this.task,
                                this.info,
                                this.listener));
            }
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

    }

    private void transfer(HttpURLConnection connection, RandomAccessFile raf) throws IOException {
        InputStream inputStream = connection.getInputStream();
        // Seeks to start so this range's bytes land at its own offset in the shared file.
        raf.seek(this.info.start);
        // The length is taken from start at entry, so a resumed range only counts its remaining
        // bytes.
        int rangeLength = this.info.end - this.info.start;
        byte[] buf = new byte[102400];
        int unsaved = 0;
        this.sessionBytes = this.info.currentCount;
        int len;
        // When stopFlag turns 1, the loop stops after the current write. start is the next offset to
        // fetch, and it is what the row's start column holds.
        while (this.info.stopFlag == 0 && (len = inputStream.read(buf)) != -1) {
            raf.write(buf, 0, len);
            this.sessionBytes += len;
            this.listener.onStateChanged(len);
            // Once the range is complete, its row is removed. If no rows remain for the url, the
            // listener receives totalLength as the final signal.
            if (this.sessionBytes >= rangeLength) {
                DownloadManager.store.removeFile(this.info.id);
                List files = DownloadManager.store.getFiles(this.info.url);
                if (files == null || files.size() == 0) {
                    this.listener.onStateChanged(this.task.totalLength);
                }
            }

            unsaved += len;
            // persist progress roughly every 9000 bytes
            if (unsaved >= 9000) {
                this.savedBytes += unsaved;
                this.info.start += unsaved;
                unsaved = 0;
                DownloadManager.store.updateFile(this.info);
            }
        }

        // Handles an external stop. The unsaved tail is added to start before the row is updated,
        // so a later resume neither skips nor refetches those bytes.
        if (this.info.stopFlag == 1 && DownloadManager.store.getFile(this.info.id) != null) {
            this.info.start += this.sessionBytes - this.savedBytes;
            this.info.stopFlag = 1;
            DownloadManager.tasks.remove(this.info.url);
            DownloadManager.store.updateFile(this.info);
        }

    }

}
