package com.ff.gamesdk;

import android.content.Context;

import com.ff.gamesdk.config.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SDKConfig {
	public static String SDK_ID = "GAME_ID_PLACEHOLDER";
	public final static String SDK_FILE = "sdkid";//游戏id文件存放地
	public final static String SDK_VERSION = "1.1.8";//SDK版本
	public final static String SDK_PAY_MANAGE_URL = Config.WEB_DOMAIN + "/web/manage";//余额管理交易记录接口
	public static final String FAFA_DOMAIN = "open.sdkvendor.example";//说明域名
	
	public static String init(Context context){
		
		int sdkid = context.getResources().getIdentifier(SDK_FILE,"raw", context.getPackageName());
		if(sdkid != 0){
			// SDK_ID is read from the first line of raw resource "sdkid" when the app has one;
			// without it the built-in SDK_ID stays. An empty file gives a null line.
			try {
				InputStream inputStream = context.getResources().openRawResource(sdkid);
				InputStreamReader inputReader = new InputStreamReader(inputStream);
				try (BufferedReader bufReader = new BufferedReader(inputReader)) {
					SDK_ID = bufReader.readLine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return SDK_ID;
	}

}
