/*
 * Decides at construction where the statistics log lives, builds the shared static TraceConfig
 * from fixed limits, and gates log calls before handing them to the FileTracer a subclass assigns.
 * External storage is preferred when it has more than maxTotalSize free, then internal storage,
 * else the directory stays null and no log file exists. The static usesExternal flag chosen here
 * is read later by FileTracer's space checks and can be switched to internal by useInternal.
 */
package com.fentenix.openid.statistics.trace;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fentenix.openid.common.ConfigListener;
import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.common.NetworkConfig;
import com.fentenix.openid.common.StorageStats;

import java.io.File;
import java.util.Map;

/**
 * 该类实现了保存日志方法，SharedPreferences的变更监听器和ConfigListener。该类的子类有{@link StatisticsManager}。
 */
public class TraceBase implements SharedPreferences.OnSharedPreferenceChangeListener, ConfigListener {

	public static final String LOG_TAG = "examplepay.statistcs.Tracer";

	/**
	 * handleMessage switches on these codes, so they must stay distinct.
	 */
	public static final int MSG_FLUSH = 1024;
	public static final int MSG_UPLOAD = 1025;
	public static final int MSG_UPLOAD_SUCCESS = 1026;
	public static final int MSG_UPLOAD_FAILED = 1027;
	// 存放本地文件的目录
	public static String statisticsDir = "examplepay_openid" + File.separator + "statistics";

	/**
	 * 8 MiB; FileTracer stops writing once the log file exceeds it.
	 */
	public static int maxFileLength = 1024 * 8 * 1024;

	/**
	 * 16 MiB of free space required, both when choosing storage here and before each write.
	 */
	public static long maxTotalSize = 1024 * 16 * 1024;

	private volatile boolean enabled = true;// 是否进入记录事件的处理入口
	private volatile boolean ready = true;

	private volatile boolean active = true;

	public static boolean usesExternal = false;

	private static TraceBase instance = null;

	public static void setInstance(TraceBase instance) {
		TraceBase.instance = instance;
	}

	/**
	 * These values are copied into config by the constructor; changing them later does not affect
	 * the existing config.
	 */
	public int capacity = 1;
	/**
	 * In seconds, 604800.
	 */
	public long maxAge = 7 * 24 * 60 * 60;//默认为 7 天

	/**
	 * Character count at which record asks for an immediate flush.
	 */
	public int bufferSize = 200;//缓冲区字符数，默认200

	protected FileTracer tracer;

	public TraceBase() {
		String relativePath = statisticsDir + File.separator + Global.getPackageName();
		// Stats for external card
		StorageStats externalStats = getExternalStorageInfo();
		StorageStats internalStats = StorageStats.forPath(Environment.getDataDirectory());
		// 是否使用外部卡存放日志文件
		boolean external = false;
		// 剩余空间不足时不设置日志目录
		boolean lowSpace = false;
		// Example: external 10 MiB free and internal 100 MiB free selects internal storage; both
		// under 16 MiB sets lowSpace and leaves the directory null.
		if (externalStats != null) {
			if (externalStats.getAvailableSize() > maxTotalSize) {
				external = true;
				usesExternal = external;
			} else if (internalStats != null && internalStats.getAvailableSize() > maxTotalSize) {
				external = false;
				usesExternal = external;
			} else {
				lowSpace = true;
			}
		} else if (internalStats != null) {
			if (internalStats.getAvailableSize() > maxTotalSize) {
				external = false;
				usesExternal = external;
			} else {
				lowSpace = true;
			}
		}

		// When neither stats object is available, lowSpace stays false and the internal files
		// directory is used.
		File directory = null;
		if (!lowSpace) {
			if (external)
				directory = new File(Environment.getExternalStorageDirectory(), relativePath);
			else
				directory = new File(Global.getFilesDir(), relativePath);
		}

		NetworkConfig.addListener(this);

		// 实现收集请求log并写日志
		config = new TraceConfig(directory, capacity, maxFileLength, bufferSize, LOG_TAG, ".log", maxAge);
	}

	/**
	 * Drops the event when no tracer exists; TraceDispatcher.submit applies its own enabled check.
	 */
	public final void log(String eventId, String groupId, Map data) {
		if (enabled && ready && tracer != null) {
			tracer.submit(eventId, groupId, data);//此处是submit方法进行调用
		}
	}

	/**
	 * Static, so the config built by the latest TraceBase constructor is shared by all instances.
	 */
	protected static TraceConfig config = null;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	}

	/**
	 * Get the state of the external card.
	 */
	public static StorageStats getExternalStorageInfo() {
		// Both read-write and read-only mounts count as available; any other state returns null.
		String state = Environment.getExternalStorageState();
		boolean available = Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		if (!available)
			return null;
		// Get the directory
		File file = Environment.getExternalStorageDirectory();
		return StorageStats.forPath(file);
	}

	/**
	 * Get the state of the internal storage.
	 */
	public static StorageStats getInternalStorageInfo() {
		// Get the directory
		File file = Environment.getDataDirectory();
		return StorageStats.forPath(file);
	}

	public static boolean isExternal() {
		return usesExternal;
	}

	public static void useInternal() {
		usesExternal = false;
	}
}
