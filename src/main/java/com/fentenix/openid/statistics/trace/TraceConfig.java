/*
 * Holds the limits and location one FileTracer works with; only the directory can change after
 * construction, through setDirectory. The check interval is always 10 seconds, the upload interval
 * 5 minutes and maxFiles 10, since the constructor sets or leaves them at these values.
 */
package com.fentenix.openid.statistics.trace;

import java.io.File;

public final class TraceConfig {
	private File directory;
	private int capacity = Integer.MAX_VALUE;//缺省一个int的最大值
	private int maxFileLength = Integer.MAX_VALUE;//缺省的日志文件尺寸
	private int bufferSize = 4 * 1024;//缺省的传递缓冲区尺寸为4K
	private long checkInterval = 10 * 1000;//缺省日志间隔时间为10秒
	private long uploadInterval = 5 * 60 * 1000;//缺省上传时间间隔为5分钟
	private int maxFiles = 10;//缺省最大文件为10个
	private String tag = "Tracer.File";//缺省日志的标示符
	private String extension = ".log";//缺省日志的文件扩展名
	private long maxAge = Long.MAX_VALUE;//缺省为Long的最大值

	public TraceConfig(File directory, int capacity, int maxFileLength, int bufferSize, String tag, String extension,
			long maxAge) {
		this.directory = directory;
		this.capacity = capacity;
		this.maxFileLength = maxFileLength;
		this.bufferSize = bufferSize;
		this.tag = tag;
		checkInterval = 10 * 1000;
		maxFiles = 10;
		this.extension = extension;
		this.maxAge = maxAge;

	}

	/**
	 * 构造本地的日志文件，statistics加上扩展名
	 * 
	 * @return 日志文件，目录未设置时为null
	 */
	public final File getFile() {
		// Creates the directory on every call and names the file statistics plus the extension,
		// e.g. statistics.log; with no directory it returns null and openFile then has no stream.
		File logDirectory = null;
		if (directory != null) {
			directory.mkdirs();
			logDirectory = directory;//就是文件目录
		}
		if (logDirectory != null)
			return new File(logDirectory, "statistics" + extension);
		return null;
	}

	public final String getTag() {
		return tag;
	}

	public final int getMaxFileLength() {
		return maxFileLength;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final long getCheckInterval() {
		return checkInterval;
	}

	public final void setDirectory(File newDirectory) {
		directory = newDirectory;
	}

	public final int getMaxFiles() {
		return maxFiles;
	}

	public final long getUploadInterval() {
		return uploadInterval;
	}
}
