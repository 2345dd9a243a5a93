/*
 * Lazily creates a single StatisticsManager, whose construction builds the FileTracer from the
 * inherited config, and exposes static entry points for logging, flushing and locating the log
 * file. Every entry point does nothing until start has initialized Global, and start runs its
 * setup only once. start also keeps the header, app and user info that TraceUploader adds to every
 * upload, and registers a receiver that stores screen-off and screen-on times in shared
 * preferences.
 */
package com.fentenix.openid.statistics.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.payload.AppInfo;
import com.fentenix.openid.payload.Header;
import com.fentenix.openid.payload.UserInfo;

import java.io.File;
import java.util.Map;

/**
 * 该类是使用调用统计功能的切入口。请求添加的事件记录会在{@link TraceBase#log(String, String, Map)}方法中调用{@link TraceDispatcher#submit(String, String, Map)}，
 * 从而到达{@link FileTracer#record(String, String, Map)}将事件写到缓冲区中。StatisticsManager会创建一个FileTracer类的对象tracer。
 * 
 * @see FileTracer
 */
public final class StatisticsManager extends TraceBase {

	/**
	 * Read by TraceUploader for every upload; they stay null until start runs.
	 */
	public static Header headerInfo = null;
	public static AppInfo appInfo = null;
	public static UserInfo userInfo = null;

	private static volatile StatisticsManager instance = null;

	/**
	 * Double-checked locking on the volatile field yields one manager, and so one FileTracer with
	 * its flush thread.
	 */
	private static StatisticsManager getInstance() {
		if (instance == null) {
			synchronized (StatisticsManager.class) {
				if (instance == null) {
					instance = new StatisticsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 调用log(String eventId, String groupId, Map data)，将用户需要的随机事件记录在本地日志文件中。
	 */
	public static void logEvent(String eventId, String groupId, Map data) {
		if (Global.isInitialized()) {
			getInstance().log(eventId, groupId, data);
		}
	}

	/**
	 * TraceBase's constructor runs first and fills the static config that FileTracer needs.
	 */
	protected StatisticsManager() {
		super();
		tracer = new FileTracer(config);
		setInstance(this);
	}

	/**
	 * TraceConfig.getFile also creates the log directory as a side effect.
	 */
	public static File getFile() {
		if (Global.isInitialized() && getInstance().tracer != null) {
			return getInstance().tracer.getConfig().getFile();
		}
		return null;
	}

	/**
	 * 将缓冲区中的事件写入文件并立即上传。
	 */
	public static void flush() {
		if (Global.isInitialized() && getInstance().tracer != null) {
			getInstance().tracer.flush();
		}
	}

	/**
	 * 初始化上下文，和基本信息。
	 */
	public static void start(Context context, Header header, AppInfo app, UserInfo user) {

		// Setup runs only while Global is uninitialized, so later calls keep the first context and
		// info objects.
		if (!Global.isInitialized()) {
			Global.init(context.getApplicationContext());
			headerInfo = header;
			appInfo = app;
			userInfo = user;
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			Global.registerReceiver(receiver, filter);

			// Requests an immediate upload, so anything already in the log file is sent now
			// instead of after the first upload interval.
			if (Global.isInitialized() && getInstance().tracer != null) {
				getInstance().tracer.flush();
			}

		}

	}

	// 记录屏幕关闭和点亮的时间
	private static final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each screen event overwrites the previous stored time of its kind; commit writes
			// synchronously.
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Context appCtx = Global.getContext();
				if (appCtx != null) {
					SharedPreferences sp = appCtx.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("pause_time", System.currentTimeMillis());
					editor.commit();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Context appCtx = Global.getContext();
				if (appCtx != null) {
					SharedPreferences sp = appCtx.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("resume_time", System.currentTimeMillis());
					editor.commit();
				}
			}
		}

	};
}
