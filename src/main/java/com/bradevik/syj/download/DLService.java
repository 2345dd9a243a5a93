/*
 * Singleton that starts downloads through DownloadManager and relays their events as Messages.
 * Each event goes to the Handler of the DownloadListener stored in AppUtils.cache under the
 * download URL. onStartDownload hands DownloadManager a DLServiceCallback, which calls back into
 * onDownloadStatus and updateDownProgress while the download runs. Status events carry their code
 * in what and a value in arg1. Progress events carry a Bundle with lengths, percentage and speed.
 */
package com.bradevik.syj.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bradevik.syj.download.manager.DownloadManager;
import com.bradevik.syj.download.model.AppDownloadInfo;
import com.bradevik.syj.download.util.AppUtils;

public class DLService {

    private static DLService mDlService;

    final int MESSAGE_DISMISS = 2002;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DLService instance() {
        if (mDlService == null) {
            mDlService = new DLService();
        }
        return mDlService;
    }

    /** 下载成功 */
    public static final int MSG_DOWNLOAD_SUCCESS = 1005;
    /** 下载出错 */
    final int MSG_DOWNLOAD_ERROR = 1006;
    /** 更新百分比 */
    final int MSG_DOWNLOAD_PERCENTAGE = 1007;
    /** 重新开启下载 */
    final int MSG_DOWNLOAD_RESTART = 1008;
    public static final int MSG_DOWNLOAD_START = 1004;

    private Handler broadHandler = new DLServiceHandler(this);

    /**
     * A null info, or any exception thrown while starting, is reported as MSG_DOWNLOAD_ERROR
     * through onDownloadStatus instead of being thrown to the caller.
     */
    public void onStartDownload(final Context context, AppDownloadInfo mDownInfo) {
        String url = "";
        try {
            if (mDownInfo != null) {
                url = mDownInfo.getDownloadUrl();
                DownloadManager dm = DownloadManager.getInstance(context);
                dm.startDownload(mDownInfo, broadHandler, new DLServiceCallback(this, context));
            } else {
                onDownloadStatus(url, MSG_DOWNLOAD_ERROR, 0);
                return;
            }
        } catch (Exception e) {
            onDownloadStatus(url, MSG_DOWNLOAD_ERROR, 0);
        }

    }

    // 下载状态广播
    final void onDownloadStatus(String url, int status, int position) {
        // 发送消息
        if (AppUtils.cache != null) {
            // Only a listener cached under this exact URL gets the message; for any other URL
            // nothing is sent.
            if (AppUtils.cache.containsKey(url)) {
                DownloadListener dl = (DownloadListener) AppUtils.cache.get(url);
                Message msg = dl.getmHandler().obtainMessage();
                msg.what = status;
                msg.arg1 = position;
                dl.getmHandler().sendMessage(msg);
            }
        }

    }

    // 下载进度广播
    final void updateDownProgress(int progress, int maxProgress, int finishedLength,
            String url, int speed) {
        // 发送消息
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putInt("contentLength", maxProgress);
        bundle.putInt("downloadLength", finishedLength);
        bundle.putInt("progress", progress);
        // A negative speed is clamped to zero before it is stored as a float.
        bundle.putFloat("speed", speed > 0 ? speed : 0);

        if (AppUtils.cache != null) {
            if (AppUtils.cache.containsKey(url)) {
                DownloadListener dl = (DownloadListener) AppUtils.cache.get(url);

                Message msg = dl.getmHandler().obtainMessage();
                msg.setData(bundle);
                msg.what = MSG_DOWNLOAD_PERCENTAGE;
                dl.getmHandler().sendMessage(msg);

            }
        }

    }

}
