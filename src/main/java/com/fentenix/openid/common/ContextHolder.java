package com.fentenix.openid.common;

import android.content.Context;
import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import com.fentenix.openid.apppaysystem.Global;

import java.io.File;

import org.json.JSONObject;

/**
 * The library's application context and the device facts its statistics send, as
 * {@link Global} holds and computes them.
 */
public final class ContextHolder {
	private static final ContextHolder instance = new ContextHolder();

	public static ContextHolder getInstance() {
		return instance;
	}

	public static void init(Context context) {
		Global.init(context.getApplicationContext());
	}

	public static boolean isInitialized() {
		return Global.isIsInit();
	}

	public static Context getContext() {
		return Global.getContext();
	}

	public static String getPackageName() {
		return Global.getPackageName();
	}

	public static File getFilesDir() {
		return Global.getFilesDir();
	}

	public static String getSessionId() {
		return Global.getUUID();
	}

	public static String getDeviceId() {
		return Global.getDeviceID();
	}

	public static String getMac() {
		return Global.getDeviceMacAddress();
	}

	public static String getTerminalId() {
		return Global.getTerminalId();
	}

	public static String getModel() {
		return Global.getModel();
	}

	public static String getOsVersion() {
		return Global.getOsVersion();
	}

	public static String getScreen() {
		return Global.getScreenDisplay();
	}

	public static String getTimeZone() {
		return Global.getTimeZone();
	}

	public static String getNetwork() {
		return Global.getNetwork();
	}

	public static String getImsi() {
		return Global.getIMSI();
	}

	public static String getCpuAbi() {
		return Global.getCpuInfo();
	}

	public static JSONObject getDiskSpace() {
		return Global.getDiskSpace();
	}

	public static String getManufacturer() {
		return Global.getManufacturer();
	}

	public static String getDisplayName() {
		return Global.getDisplayName();
	}

	public static GsmCellLocation getGsmCellLocation() {
		return Global.getGsmLocation();
	}

	public static Location getLocation() {
		return Global.getLocation();
	}
}
