/*
 * Holds serialized events in a concurrent queue with a running character count, so producers can
 * append while the count decides when to flush. writeTo streams all queued entries through a
 * caller-supplied char array, writing each full array and the remainder at the end, then flushes
 * the writer; clear empties both queue and count.
 */
package com.fentenix.openid.statistics.trace;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 该类是缓冲区用于存储要记录的事件
 */
public final class TraceBuffer implements Iterable<String> {

	private ConcurrentLinkedQueue<String> entries = null;
	private AtomicInteger size = null;

	public TraceBuffer() {
		entries = new ConcurrentLinkedQueue<String>();
		size = new AtomicInteger(0);
	}

	public final int append(String entry) {
		final int len = entry.length();
		entries.add(entry);
		// Example: appending 120 then 90 characters returns 120, then 210.
		return size.addAndGet(len);//返回累计的字符数
	}

	public final void writeTo(Writer writer, char[] buffer) throws IOException {
		if (writer == null || buffer == null || buffer.length == 0)
			return;
		// start offsets
		int writeRemaining = buffer.length;
		int writeOffset = 0;
		int readOffset = 0;
		// Kept so the refill after each full write restores the whole array length.
		int writeStart = writeRemaining;

		try {
			for (String entry : this) {
				readOffset = 0;
				int len = entry.length();
				while (len > 0) {
					// make writable size
					int chunk = writeRemaining > len ? len : writeRemaining;
					// copy from entry to writer buffer
					entry.getChars(readOffset, readOffset + chunk, buffer, writeOffset);
					writeRemaining -= chunk;
					writeOffset += chunk;
					len -= chunk;
					readOffset += chunk;
					// write if buffer is full
					if (writeRemaining == 0) {
						writer.write(buffer, 0, writeStart);
						writeOffset = 0;
						writeRemaining = writeStart;
					}
				}
			}
			// write the remains
			if (writeOffset > 0) {
				writer.write(buffer, 0, writeOffset);
			}
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int length() {
		return size.get();
	}

	public final void clear() {
		entries.clear();
		size.set(0);
	}

	@Override
	public final Iterator<String> iterator() {
		return entries.iterator();
	}
}
