package com.fentenix.openid.common;

import java.io.File;

/**
 * The free space of a storage path.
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
		return new StorageStats(path.getUsableSpace());
	}

	public long getAvailableSize() {
		return availableSize;
	}
}
