/*
 * Empty marker type whose shared DEFAULT instance every dispatcher receives.
 */
package com.fentenix.openid.statistics.trace;

/**
 * 只有一个实例对象，{@link TraceDispatcher#TraceDispatcher(TraceTarget)}
 */
public final class TraceTarget {
	public static final TraceTarget DEFAULT = new TraceTarget();
}
