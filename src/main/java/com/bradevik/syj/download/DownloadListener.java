/*
 * Click listener bound to one download URL. It either installs an APK that has already finished or
 * starts a new download. It receives the resulting status and progress messages through a Handler
 * supplied by the caller. onClick registers the listener in AppUtils.cache so DLService can find
 * it by URL, then calls clickListener. Methods that post to the UI thread cast the context to
 * Activity.
 */
package com.bradevik.syj.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.bradevik.syj.download.database.FinishedTaskDao;
import com.bradevik.syj.download.model.AppDownloadInfo;
import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.util.AppUtils;
import com.bradevik.syj.download.util.Constants;
import com.bradevik.syj.download.util.StorageHelper;

import java.io.Serializable;

public class DownloadListener implements View.OnClickListener, Serializable {

	private Handler updateButtonHandler = new DownloadListenerHandler(this);
	/**
	 * @Fields mContext : 当前上下文
	 */
	private Context mContext;

	/**
	 * Copied into each forwarded progress bundle under the key positionUrl.
	 */
	private String position;

	/**
	 * @Fields isStop : 下载状态
	 */
	private int isStop;

	/**
	 * @Fields mUrl : 下载链接
	 */
	private String mUrl;

	private String iconUrl;

	private String mVersionName;
	private String appName;

	/**
	 * A finished record must have this version code for a click to install rather than download.
	 */
	private int vercode;

	/**
	 * @Fields packagername : 安装于手机上的软件名
	 */
	private String packagername;

	private Constants mUtils;

	/**
	 * @Fields mFileUtil : 文件管理工具
	 */
	private StorageHelper mFileUtil;

	/**
	 * @Fields mHandler : 由构造方法传入的Handler
	 */
	private Handler mHandler;
	/**
	 * @Fields mProgress : 记录当前进度
	 */
	private int mProgress;

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setPackagername(String packagername) {
		this.packagername = packagername;
	}

	/**
	 * 把下载进度转发给mHandler
	 */
	public void updateDownProgress(Intent percentageIntent) {
		// Progress is sent with what = 3 and the Intent's extras plus the position. If the Intent
		// has no extras, the exception is printed and nothing is sent.
		Message msg = new Message();
		Bundle percentageBundle = percentageIntent.getExtras();
		try {
			msg.what = 3;
			percentageBundle.putString("positionUrl", position);
			msg.setData(percentageBundle);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 在UI线程中调用setDownButton
	 */
	public void updateButtonText(String text) {
		((Activity) getmContext())
				.runOnUiThread(new ButtonTextUpdater(this, text));
	}

	public void setDownButton(String text) {
	}

	// 下载被停止
	public void pauseDownload(String text) {
		((Activity) getmContext()).runOnUiThread(new PauseDownloadTask(this));
	}

	public void updateDownFinish() {
		Message msg = new Message();
		// Completion is signalled with what = 5 and no data.
		msg.what = 5;
		mHandler.sendMessage(msg);
	}

	// 下载地址不存在
	public void downloadUrlNotFound(String text) {
		((Activity) getmContext()).runOnUiThread(new DownloadNotFoundTask(this));

	}

	public void checkUpdatePending() {
	}

	/**
	 * Icon URL and app name start empty. The StorageHelper created here supplies the download
	 * directory used by setDownloading.
	 */
	public DownloadListener(Context context, String url, String versionName,
			int vercode, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.mContext = context;
		this.mUrl = url;
		this.iconUrl = "";
		this.appName = "";
		this.mVersionName = versionName;
		this.vercode = vercode;
		mFileUtil = new StorageHelper(context);

	}

	@Override
	public void onClick(View v) {
		try {
			
			// Registering comes first so that DLService can route messages for mUrl back here. An
			// existing entry for the URL is kept, so a second listener for the same URL is not
			// registered.
			if (!AppUtils.cache.containsKey(mUrl)) {
				AppUtils.cache.put(mUrl, this);
			}
			
			// Only Button clicks send the start message; every view still reaches clickListener.
			if (v instanceof Button) {
				Message msg = mHandler.obtainMessage();
				msg.what = DLService.MSG_DOWNLOAD_START; 
				mHandler.sendMessage(msg);
			}
			
			clickListener(v, this.mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clickListener(View v, Context context) {
		// 已下载且版本一致时直接安装，否则开始下载
		FinishedTaskDao finishedTasks = new FinishedTaskDao(context);
		DownloadInfo finished = (DownloadInfo) finishedTasks.findByUrl(mUrl);
		// Example: a stored versionCode of 3 and a vercode of 3 installs the file and sends
		// MSG_DOWNLOAD_SUCCESS. A missing record or a vercode of 4 leads to setDownloading.
		if ((finished != null)
				&& (finished.versionCode == vercode)) {
			AppUtils.installApk(finishedTasks.findByUrl(mUrl).file, context);
			mHandler.sendEmptyMessage(DLService.MSG_DOWNLOAD_SUCCESS);
		} else {
			setDownloading(context);
		}

	}

	/**
	 * 开始下载
	 */
	public void setDownloading(Context context) {
		// isStop goes in as the state that DownloadTask compares against 32 and 4.
		AppDownloadInfo mDownInfo = new AppDownloadInfo();

		mDownInfo.setDownloadUrl(mUrl);
		mDownInfo.setDownloadDir(mFileUtil.getDownloadDir());
		mDownInfo.setIconUrl(iconUrl);
		mDownInfo.setAppName(appName);
		mDownInfo.setState(isStop);
		mDownInfo.setVersionName(mVersionName);

		/* 开始下载 */
		DLService.instance().onStartDownload(mContext, mDownInfo);
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setIconUrl(String icon) {
		this.iconUrl = icon;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public Handler getmHandler() {
		return this.mHandler;
	}

	private void sendBroad(Context context, String act) {
	}

	public Context getmContext() {
		return mContext;
	}

	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
	}

	
}
