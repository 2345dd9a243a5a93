/*
 * Resolves and creates the download directory: the constructor picks external storage when
 * mounted, else the system root, stores root and package subpath in static fields, and creates
 * both directory levels. getDownloadDir builds its path from those statics, so a constructor call
 * must come first.
 */
package com.bradevik.syj.download.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 下载文件的存储路径工具
 * 
 */
public final class StorageHelper {
	private static final String LOG_TAG = StorageHelper.class.getName();
	/**
	 * 存放文件的根目录
	 */
	private static String rootDir;
	/**
	 * 存放文件的子目录
	 */
	private static String downloadSubDir;

	public StorageHelper(Context context) {
		super();
		rootDir = Environment.getRootDirectory() + File.separator;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			rootDir = Environment.getExternalStorageDirectory() + File.separator;
		}
		/**
		 * 下载目录为 Android/data/包名/QQL_SDK_DOWN
		 */
		downloadSubDir = "Android/data/" + context.getPackageName()
				+ File.separator;
		File file = new File(rootDir + downloadSubDir);
		if(!file.exists()){
			// mkdir creates one level only and its result is just logged; the second mkdir below
			// needs this parent to exist.
			boolean created = file.mkdir();
			Log.i(LOG_TAG, created+"");
		}
		File fileSub = new File(rootDir + downloadSubDir + "QQL_SDK_DOWN");
		if(!fileSub.exists()){
			boolean created = fileSub.mkdir();
			Log.i(LOG_TAG, created+"");
		}
	}

	/**
	 * root Directory
	 * 
	 * @return download cache dir
	 */
	public static String getDownloadDir() {
		return rootDir + downloadSubDir + "QQL_SDK_DOWN";
	}

	/**
	 * 获取名称
	 * 
	 * @param fileUrl 下载地址
	 * @param channelId 渠道
	 * @return apk文件名
	 */
	public static String buildApkName(String fileUrl, String channelId) {
		//先以appid重命名
		String apkName = "qqlsyj.apk";
		try{
		// Example: "x?appid=5&c=2" with channel "ch" gives "ch_appid_5_c_2.apk"; a null URL throws
		// inside the try and falls back to the default name.
		if(fileUrl.contains("appid")){
			String tempName = fileUrl.substring(fileUrl.lastIndexOf("appid"));
			tempName = tempName.replace("=", "_").replace("&", "_");
			apkName = tempName + ".apk";
		}
		if (!TextUtils.isEmpty(channelId)) {
			apkName = channelId + "_" + apkName;
		}
		}catch(Exception e){
			apkName = "qqlsyj.apk";
		}
		return apkName;
	}
	
	/**
	 * 判断文件是否存在，如果不存创建文件
	 * 
	 * @param cacheDir 目录
	 * @param destName 文件名
	 * @return 文件
	 */
	public static File ensureFile(String cacheDir, String destName) {
		File cacheFolder = new File(cacheDir);
		if (!cacheFolder.exists()) {
			// mkdirs creates all missing parents; a createNewFile failure is only printed and the
			// File is still returned.
			cacheFolder.mkdirs();
		}
		File file = new File(cacheFolder, destName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
