/*
 * Abstract gate between callers and the recorder: submit forwards to record only while enabled,
 * which the shown code sets true and never changes. Subclasses such as FileTracer implement record
 * and handle their own thread safety.
 */
package com.fentenix.openid.statistics.trace;

import java.util.Map;

/**
 * TraceDispatcher is a abstract class to dispatch the trace (statistics in
 * here).
 */
public abstract class TraceDispatcher {
	private volatile int categories = 63;//似乎是分类标示符
	private volatile boolean enabled = true; //是否记录事件
	private TraceTarget sink = TraceTarget.DEFAULT;
	//构造函数
	public TraceDispatcher(TraceTarget sink) {
		this.categories = 63;
		this.enabled = true;
		this.sink = sink;
	}

	// 该方法会调用record()方法将事件记录记到缓存区
	public final void submit(String eventId, String groupId, Map data) {
		if (enabled) {
			record(eventId, groupId, data);
		}
	}

	protected abstract void record(String eventId, String groupId, Map data);
}
