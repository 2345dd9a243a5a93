/*
 * A static pass-through to StatisticsManager: init sets the upload URL and starts the manager,
 * collect hands over each event, and sendStatisticsLog forces a flush.
 */
package com.fentenix.service.logs;

import android.content.Context;

import com.fentenix.openid.payload.AppInfo;
import com.fentenix.openid.payload.DeviceInfo;
import com.fentenix.openid.payload.Header;
import com.fentenix.openid.payload.UserInfo;
import com.fentenix.openid.statistics.trace.StatisticsManager;
import com.fentenix.openid.statistics.trace.TraceUploader;

import java.util.Map;

/**
 * The front of the statistics ({@link StatisticsManager}) for {@link com.fentenix.utils.StatisticsUtils}.
 */
public final class PayLog {

	/**
	 * Starts the statistics, uploading to the given URL. The device part is read by the uploader
	 * itself ({@link DeviceInfo#toJson()}).
	 */
	public static void init(Context context, DeviceInfo deviceInfo, Header header, AppInfo appInfo,
			UserInfo userInfo, String uploadUrl) {
		// The URL goes into a static field shared by every uploader before the manager starts, so
		// it is in place for any upload that follows.
		TraceUploader.uploadUrl = uploadUrl;
		StatisticsManager.start(context, header, appInfo, userInfo);
	}

	public static void collect(String eventId, String groupId, Map data) {
		StatisticsManager.logEvent(eventId, groupId, data);
	}

	/**
	 * Writes the buffered events to the file and uploads it now.
	 */
	public static void sendStatisticsLog() {
		StatisticsManager.flush();
	}
}
