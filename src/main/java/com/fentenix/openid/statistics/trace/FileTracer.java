/*
 * Buffers recorded events as JSON lines in two alternating TraceBuffer instances and moves them to
 * an append-mode log file on a dedicated background HandlerThread. Callers on any thread go
 * through record, which appends to the current buffer under the object lock and posts MSG_FLUSH
 * once the buffered character count reaches the configured buffer size. The handler thread swaps
 * current and idle buffers, writes the idle one to the file under a file lock, and triggers an
 * upload at a fixed interval. While an upload is in flight, flushes are postponed and events stay
 * in memory. After MSG_UPLOAD_SUCCESS the file is deleted and the field reset, so the next
 * openFile starts a fresh file.
 */
package com.fentenix.openid.statistics.trace;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.common.StorageStats;
import com.fentenix.openid.payload.EventEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.util.Map;

/**
 * 该类用于处理流式上报。数据缓存在双缓冲区中{@link TraceBuffer},其中一个缓存用于接收数据，另一个是空闲缓存用于存储降到文件中。
 * 当缓存区中数据达到一定大小或时间就会发送消息{@link Handler#sendEmptyMessage(int)}通知Handler处理当前空闲缓冲区中的数据。
 * 上传功能也是由Handler触发的，它会以一定的时间间隔发送上传消息。该类是线程安全的,所以可以在多个线程中调用。
 */
public final class FileTracer extends TraceDispatcher implements Handler.Callback {

	/**
	 * Supplies the buffer size, file location, size limit and the flush and upload intervals;
	 * openFile may change its directory when external storage becomes unavailable.
	 */
	private TraceConfig config;
	// 当前缓存区
	private volatile TraceBuffer currentBuffer;
	// 空闲缓冲区
	private volatile TraceBuffer idleBuffer;
	// 双缓冲区
	private volatile TraceBuffer firstBuffer, secondBuffer;
	// 本地日志文件
	private File file;
	// 写入数据的缓存
	private char[] buffer;
	/**
	 * Its looper runs handleMessage; flushBuffer returns at once on any other thread.
	 */
	private HandlerThread flushThread;
	// 标记是否正在写入文件
	private volatile boolean flushing = false;
	/**
	 * Append stream on the current log file, kept open across flushes and replaced by openFile
	 * when the target file changes.
	 */
	private FileOutputStream stream;
	// 处理事件的Handler
	private Handler handler;

	/**
	 * Set when MSG_UPLOAD starts an upload and cleared when the uploader reports
	 * MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAILED.
	 */
	boolean uploading = false;

	public FileTracer(TraceConfig config) {
		this(TraceTarget.DEFAULT, config);
	}

	private FileTracer(TraceTarget target, TraceConfig config) {
		super(target);
		this.config = config;
		firstBuffer = new TraceBuffer();
		secondBuffer = new TraceBuffer();
		currentBuffer = firstBuffer;
		idleBuffer = secondBuffer;
		// Scratch array for TraceBuffer.writeTo, the same length as the flush threshold, so
		// entries are copied to the file in chunks of at most that many characters.
		buffer = new char[config.getBufferSize()];
		// 打开本地日志文件
		openFile();

		// create flush thread
		flushThread = new HandlerThread(config.getTag(), Process.THREAD_PRIORITY_BACKGROUND);
		if (flushThread != null)
			flushThread.start();
		// getLooper needs a started thread, and scheduleFlush and scheduleUpload below post to
		// this handler.
		if (flushThread.isAlive()) {
			handler = new Handler(flushThread.getLooper(), this);
		}
		// Each handler case re-posts its own message, so these first posts start self-sustaining
		// flush and upload cycles.
		scheduleFlush();
		scheduleUpload();
	}

	/**
	 * Runs on flushThread. MSG_UPLOAD_SUCCESS and MSG_UPLOAD_FAILED come from TraceUploader
	 * through the handler given to it.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TraceBase.MSG_FLUSH:
			// The flush is only postponed by one check interval, so the file does not grow while
			// the uploader is reading it.
			if (uploading) {
				scheduleFlush();
				return true;
			}
			// 将缓冲区中的事件写入日志文件
			flushBuffer();
			scheduleFlush();// 再次定时发出flush请求
			break;
		case TraceBase.MSG_UPLOAD:
			if (!uploading) {
				uploading = true;
				// 将缓冲器的事件写入日志文件
				flushBuffer();
				// With nothing on disk there is nothing to send, so the flag is cleared at once
				// instead of waiting for an uploader reply.
				if (file != null && file.length() > 0) {
					TraceUploader.start(TraceUploader.uploadUrl, handler);
				} else {
					uploading = false;
				}
			}
			// Re-posted even when an upload was already running, so a skipped tick retries one
			// upload interval later.
			scheduleUpload();
			break;
		case TraceBase.MSG_UPLOAD_SUCCESS:
			uploading = false;
			// 上传成功，就删除日志文件
			if (file != null) {
				// With file null, the next openFile sees a changed target and opens a fresh append
				// stream.
				file.delete();
				file = null;
			}
			break;
		case TraceBase.MSG_UPLOAD_FAILED:
			Log.e("FileTracer", "upload the statistics fail!!!");
			// The file is kept, so its events are sent again on the next upload tick together with
			// anything flushed in the meantime.
			uploading = false;
			break;

		}
		return true;
	}

	/**
	 * 定时发出flush请求
	 */
	private void scheduleFlush() {
		// With TraceConfig's values this is 10 seconds; the upload interval is 5 minutes.
		handler.sendEmptyMessageDelayed(TraceBase.MSG_FLUSH, config.getCheckInterval());
	}

	/**
	 * 定时发出upload请求
	 */
	private void scheduleUpload() {
		handler.sendEmptyMessageDelayed(TraceBase.MSG_UPLOAD, config.getUploadInterval());
	}

	/**
	 * 将空闲缓冲区中的数据写入文件中。交换缓存区中被填充的部分。
	 */
	private void flushBuffer() {
		// only run on flush thread
		if (Thread.currentThread() != flushThread)
			return;
		if (flushing)
			return;
		flushing = true;
		FileLock lock = null;
		// The swap takes the same monitor as the synchronized record, so no event is appended to a
		// buffer after it has become idle; new events go to the other buffer while this one is
		// written.
		synchronized (this) {
			if (currentBuffer == firstBuffer) {
				currentBuffer = secondBuffer;
				idleBuffer = firstBuffer;
			} else {
				currentBuffer = firstBuffer;
				idleBuffer = secondBuffer;
			}
		}
		// flush
		try {
			// Returns null when the file is over its size limit, free space is short or the stream
			// cannot be opened; the idle events are then dropped by the clear below.
			FileOutputStream fos = openFile();//获得本地日志文件
			if (fos != null) {
				// Exclusive lock on the whole file for the write; lock() blocks until it is
				// available.
				lock = fos.getChannel().lock();
				// The writer is left open because closing it would close the shared stream;
				// writeTo flushes it instead.
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				idleBuffer.writeTo(osw, buffer);//将空闲缓冲区(已经被随机事件填充的部分)写入文件
			}
		} catch (Exception e) {
			Log.e("FileTracer", "flushBuffer fail!", e);
		} finally {
			if (lock != null) {
				try {
					lock.release();
				} catch (Exception e) {
				}
			}
			// Runs in finally, so the idle buffer is empty before the next swap whether or not the
			// write succeeded.
			idleBuffer.clear();
		}
		flushing = false;//空闲缓冲区数据填入输出文件后，标记flushing 为已执行
	}

	/**
	 * Open the log file.
	 * 
	 * @return {@link FileOutputStream} on success, otherwise null.
	 */
	private FileOutputStream openFile() {
		// Set when the previously used file has disappeared or is no longer writable, forcing a
		// new stream.
		boolean reopen = false;
		// Refresh upload file
		File newFile = config.getFile();
		if (file != null && (!file.exists() || !file.canWrite())) {
			// using the external storage
			if (TraceBase.isExternal()) {
				// If external storage has gone, logging switches to the internal files directory
				// and the global flag is flipped so later space checks use internal storage.
				StorageStats stats = TraceBase.getExternalStorageInfo();
				if (stats == null) {
					config.setDirectory(Global.getFilesDir());
					newFile = config.getFile();
					TraceBase.useInternal();
				}
			}
			reopen = true;
		}

		// Current file is larger than the maximum one.
		if (file != null && file.length() > config.getMaxFileLength())
			return null;

		// Writing stops once free space on the chosen storage falls below maxTotalSize, 16 MiB
		// with TraceBase's values.
		if (TraceBase.usesExternal) {
			StorageStats stats = TraceBase.getExternalStorageInfo();
			if (stats != null) {
				// The free space is less than the required minimum.
				if (stats.getAvailableSize() < TraceBase.maxTotalSize)
					return null;
			}
		} else {
			StorageStats stats = TraceBase.getInternalStorageInfo();
			if (stats != null) {
				// The free space is less than the required minimum.
				if (stats.getAvailableSize() < TraceBase.maxTotalSize)
					return null;
			}
		}

		// A new stream is opened on first use, after a successful upload has nulled file, or when
		// the path changed; otherwise the existing stream is returned.
		if (reopen || (newFile != null && !newFile.equals(file))) {
			file = newFile;

			// Make sure old stream is closed（关闭之前打开的文件）
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (Exception e) {
				// Ignore
			}

			try {
				stream = new FileOutputStream(file, true);//以追加方式打开日志文件
			} catch (IOException e) {
				return null;
			}
		}
		return stream;
	}

	public final TraceConfig getConfig() {
		return config;
	}

	/**
	 * 立即发出MSG_UPLOAD,将缓冲器中的数据写入文件并上传到网络。
	 */
	public final void flush() {
		// Remove upload message to upload the cached statistics immediately.
		if (handler.hasMessages(TraceBase.MSG_UPLOAD))
			handler.removeMessages(TraceBase.MSG_UPLOAD);
		// Replacing a pending delayed upload makes it happen now, and the periodic cycle restarts
		// from here through scheduleUpload in handleMessage.
		handler.sendEmptyMessage(TraceBase.MSG_UPLOAD);
	}

	/**
	 * Synchronized with the buffer swap in flushBuffer. When the buffered count reaches the
	 * threshold, e.g. 200 characters with TraceBase's default, any delayed flush is replaced by an
	 * immediate one.
	 */
	@Override
	protected final synchronized void record(String eventId, String groupId, Map data) {
		EventEntry entry = new EventEntry(eventId, groupId, data);
		String event = entry.toJsonLine();
		currentBuffer.append(event);
		if (currentBuffer.length() >= config.getBufferSize()) {
			if (handler.hasMessages(TraceBase.MSG_FLUSH)) {
				handler.removeMessages(TraceBase.MSG_FLUSH);
			}
			handler.sendEmptyMessage(TraceBase.MSG_FLUSH);
		}
	}
}
