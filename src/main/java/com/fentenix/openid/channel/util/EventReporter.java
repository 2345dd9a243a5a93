package com.fentenix.openid.channel.util;

import com.fentenix.openid.statistics.trace.StatisticsManager;

import java.util.Map;

/**
 * Reports the screens' events to the statistics tracer ({@link StatisticsManager#logEvent}), each
 * under the id of the user who is logged in ("" when none).
 */
public final class EventReporter {
	private static volatile StatisticsEvent user;

	public static void report(String eventId, Map params) {
		StatisticsEvent current = user;
		StatisticsManager.logEvent(eventId, current == null ? "" : String.valueOf(current.userId), params);
	}

	/**
	 * Sets the user whom later events belong to: the one who logged in or registered, null on
	 * logout.
	 */
	public static void report(StatisticsEvent event) {
		user = event;
	}

	/** A user of the statistics: name and id. */
	public static final class StatisticsEvent {
		final String userName;
		final int userId;

		public StatisticsEvent(String userName, int userId) {
			this.userName = userName;
			this.userId = userId;
		}
	}
}
