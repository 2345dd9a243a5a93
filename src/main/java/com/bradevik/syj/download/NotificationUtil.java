/*
 * Static helper that starts an APK download through the DLService singleton.
 */
package com.bradevik.syj.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradevik.syj.download.model.AppDownloadInfo;

public final class NotificationUtil {

	/**
	 * 把下载信息放入Intent并启动DLService<br>
	 * DLService is a plain class, not an Android Service, so the download starts through its instance.<br>
	 * @param context
	 */
	public static void notificationForDLAPK(Context context, String hashCode, AppDownloadInfo mDownInfo){
		// The info is also put into an Intent aimed at DLService as a serializable extra under
		// DOWN_INFO. The download itself starts through the direct call below.
		Intent intent = new Intent(context, DLService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DOWN_INFO", mDownInfo);
		intent.putExtras(bundle);
		DLService.instance().onStartDownload(context, mDownInfo);
				
    }
	
}
