/*
 * A thin facade that forwards both storage queries to TraceBase, so callers here don't have to use
 * the tracer directly.
 */
package com.fentenix.openid.apppaysystem;

import com.fentenix.openid.common.StorageStats;
import com.fentenix.openid.statistics.trace.TraceBase;

/**
 * Free space of the external card and of the internal storage, as the statistics tracer reads them.
 */
public final class StorageDash {
	public static StorageStats getExternalInfo() {
		return TraceBase.getExternalStorageInfo();
	}

	public static StorageStats getInnerInfo() {
		return TraceBase.getInternalStorageInfo();
	}
}
