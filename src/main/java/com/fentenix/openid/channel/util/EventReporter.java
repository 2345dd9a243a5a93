/*
 * Keeps the current user in one volatile field. Every report reads that field and passes the
 * user's id, as text, to StatisticsManager.logEvent along with the event and its parameters.
 */
package com.fentenix.openid.channel.util;

import com.fentenix.openid.statistics.trace.StatisticsManager;

import java.util.Map;

/**
 * Reports the screens' events to the statistics tracer ({@link StatisticsManager#logEvent}), each
 * under the id of the user who is logged in ("" when none).
 */
public final class EventReporter {
	private static volatile StatisticsUser user;

	public static void report(String eventId, Map params) {
		// Read once, so the null check and the id use the same user even if setUser runs in
		// between.
		StatisticsUser current = user;
		// For example, userId 42 is sent as "42".
		StatisticsManager.logEvent(eventId, current == null ? "" : String.valueOf(current.userId), params);
	}

	/**
	 * Sets the user whom later events belong to: the one who logged in or registered, null on
	 * logout.
	 */
	public static void setUser(StatisticsUser user) {
		EventReporter.user = user;
	}

	/** A user of the statistics: name and id. */
	public static final class StatisticsUser {
		final String userName;
		final int userId;

		public StatisticsUser(String userName, int userId) {
			this.userName = userName;
			this.userId = userId;
		}
	}
}
