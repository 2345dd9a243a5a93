/*
 * Holds the free bytes at a path as a snapshot, taken once in forPath and never refreshed.
 */
package com.fentenix.openid.common;

import android.os.StatFs;

import java.io.File;

/**
 * The free space of a storage path (StatFs).
 */
public final class StorageStats {
	private final long availableSize;

	private StorageStats(long availableSize) {
		this.availableSize = availableSize;
	}

	/**
	 * Null when there is no path.
	 */
	public static StorageStats forPath(File path) {
		if (path == null) {
			return null;
		}
		StatFs stat = new StatFs(path.getPath());
		// Free blocks times block size, in bytes: 1000 blocks of 4096 bytes give 4,096,000.
		return new StorageStats(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	public long getAvailableSize() {
		return availableSize;
	}
}
