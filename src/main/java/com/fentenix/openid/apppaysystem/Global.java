/*
 * Keeps a process-wide Context and static caches of device and environment facts, such as device
 * id, Wi-Fi IPv4 address, screen size, CPU string, disk space, model, OS version and terminal id,
 * that other code reads as strings or JSON. init stores the context, derives the debug flag from
 * the app's FLAG_DEBUGGABLE and creates a random UUID. Each context-backed helper returns null or
 * does nothing until a context is set. Many getters fill a public static field on first success
 * and return it afterwards, so a value is computed once per process unless someone overwrites the
 * field. Network, IMSI, Wi-Fi and storage data come from NetworkDash, WifiDash and StorageDash.
 */
package com.fentenix.openid.apppaysystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.openid.apppaysystem.encryption.EncryptUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public final class Global {
    public static String TAG = "Global";

    /**
     * EMPTY stands for missing data in several getters; NOT_AVAILABLE is what the device id
     * becomes when reading it throws.
     */
    public static final String EMPTY = "";
    public static final String NOT_AVAILABLE = "N/A";

    public static final String STATISTICS_RUN_TIME = "statistics_run_time";
    public static final String RESUME_TIME = "resume_time";
    public static final String PAUSE_TIME = "pause_time";

    /**
     * Set only through setContext; the helpers below test it for null instead of failing.
     */
    private static Context context;
    /**
     * Read from the application flags in setContext; it stays false when reading them throws.
     */
    private static boolean isDebug = false;

    /**
     * Replaced on each init call, so calling init twice gives a different id.
     */
    public static String sUUID = null;
    public static boolean sIsInit = false;

    public static final void init(Context ctx) {
        setContext(ctx);
        setInitialized(true);
        sUUID = UUID.randomUUID().toString();
    }

    /**
     * Logs an error but still returns null when no context has been set.
     */
    public static final Context getContext() {
        if (context == null) {
            Log.e(TAG, "Global's Context is NULL");
        }
        return context;
    }

    /**
     * With a null ctx, getApplicationInfo throws a NullPointerException; the catch leaves context
     * null and isDebug false.
     */
    public static final void setContext(Context ctx) {
        context = ctx;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            isDebug =  (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isDebug) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        } catch (Exception e) {
            isDebug =  false;
        }
    }

    public static final Looper getMainLooper() {
        if (context != null) {
            return context.getMainLooper();
        }
        return null;
    }

    public static final String getPackageName() {
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    public static final File getFilesDir() {
        if (context != null) {
            return context.getFilesDir();
        }
        return null;
    }

    /**
     * These wrappers forward to the stored context and quietly do nothing or return null while it
     * is unset.
     */
    public static final void sendBroadcast(Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public static final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (context != null) {
            return context.registerReceiver(receiver, filter);
        }
        return null;
    }

    public static final void unregisterReceiver(BroadcastReceiver receiver) {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static final Object getSystemService(String name) {
        if (context != null) {
            return context.getSystemService(name);
        }
        return null;
    }

    public static final void revokeUriPermission(Uri uri, int modeFlags) {
        if (context != null) {
            context.revokeUriPermission(uri, modeFlags);
        }
    }

    public static final String getUUID() {
        return sUUID;
    }

    public static boolean isInitialized() {
		return sIsInit;
	}

	public static void setInitialized(boolean initialized) {
		Global.sIsInit = initialized;
	}

	public static String deviceId;

    /**
     * The N/A fallback is cached like a real id, so a failure is not retried. A missing context
     * makes telephony null, and the resulting exception is caught and also gives N/A. If
     * getDeviceId returns null, the field stays null and the next call asks again.
     */
    public static String getDeviceID() {
        if (null != deviceId) {
            return deviceId;
        }
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try{
            deviceId = telephony.getDeviceId();
        } catch (Exception e) {
            deviceId = NOT_AVAILABLE;
            Log.e(TAG, "get device id fail", e);
        }
        return deviceId;
    }

    public static String wlanIpAddress;

	/**
	 * Returns the first IPv4 address on the interface whose display name is wlan0, skipping IPv6
	 * addresses. When no such interface or address exists it returns null and caches nothing, so a
	 * later call searches again.
	 */
	public static String getWlanIpAddress() {
		if (null != wlanIpAddress) {
			return wlanIpAddress;
		}
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (intf.getDisplayName().equals("wlan0")) {
					List<InetAddress> addrs = Collections.list(intf
							.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (addr instanceof Inet4Address) {
							wlanIpAddress = addr.getHostAddress();
							return wlanIpAddress;
						}
					}
				}
			}
			return null;
		} catch (SocketException e) {
			Log.e(TAG, "getWlanIpAddress fail", e);
		}
		return null;
	}

    public static String getDeviceMacAddress() {
        if(NetworkDash.isAvailable() ) {
            if(!NetworkDash.isWifi()) {
                return Global.getWlanIpAddress();
            } else {
                return WifiDash.getMacAddress();
            }
        } else {
            // With no network available the result is EMPTY rather than null.
            return EMPTY;
        }
    }

    public static String screen;

    /**
     * Formats the default display as width*height in pixels, e.g. 1080*1920. The value is cached,
     * so it keeps the orientation current at the first call. It needs a context, because
     * getSystemService returns null without one.
     */
    public static String getScreenDisplay() {
        if (null != screen) {
            return screen;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screen = new StringBuilder().append(dm.widthPixels).append("*").append(dm.heightPixels).toString();
        return screen;
    }

    public static String country;

    public static String language;

    //获取网络类型
    public static String network;

    /**
     * Not cached: reads the current network state on every call, so the result follows
     * connectivity changes.
     */
    public static String getNetwork() {
        NetworkState networkState = NetworkDash.getCurrState();
        return networkState.getType().getName();
    }

    public static String operator;

    public static String getOperator() {
        if (null != operator) {
            return operator;
        }
        // Cached after the first call, so a later change of SIM provider is not seen.
        operator = NetworkDash.getIMSIProvider().getName();
        return operator;
    }

    public static String getIMSI() {
        String imsi = NetworkDash.getIMSI();
        // A null IMSI becomes EMPTY, so callers can concatenate the result without a null check.
        return imsi == null ? EMPTY : imsi;
    }

    public static String getCompleteIMSI() {
        String imsi = NetworkDash.getCompleteIMSI();
        return imsi == null ? EMPTY : imsi;
    }

    public static String deviceName;

    public static String bootTime;

    public static String cpuAbi;

    public static JSONObject diskSpace;

    public static String getCpuInfo() {
        if (null != cpuAbi) {
            return cpuAbi;
        }
        String path = "/proc/cpuinfo";
        // Only element 0, the value part of the first line, becomes the result.
        String[] info = {EMPTY, EMPTY};
        String line = EMPTY;
        String[] tokens;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();// CPU型号
            tokens = line.split("\\s+");
            // Tokens are split on runs of whitespace; indexes 0 and 1 are the field name and the
            // colon. For example, "Processor : ARMv7 rev 1" yields "ARMv7 rev 1 " with a trailing
            // space.
            for (int i = 2; i < tokens.length; i++) {
                info[0] += tokens[i] + " ";
            }
            line = reader.readLine();// 主频
            tokens = line.split("\\s+");
            info[1] += tokens[2];
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "getCpuInfo fail", e);
        }
        // Cached even after an IOException, in which case the result is the empty string and the
        // file is not read again.
        cpuAbi = info[0];
        return cpuAbi;
    }

    public static JSONObject getDiskSpace() {
        try {
            if (null != diskSpace) {
                return diskSpace;
            }
            // Assigned before the sizes are read. If they fail, it is dropped again, so a later call
            // reads them anew. Callers share and can mutate the cached object.
            diskSpace = new JSONObject();
            long external = StorageDash.getExternalInfo().getAvailableSize();
            long internal = StorageDash.getInnerInfo().getAvailableSize();
            diskSpace.put("external", external);
            // The key is spelled innernal; readers of this JSON must use that exact spelling.
            diskSpace.put("innernal", internal);
            return diskSpace;
        } catch (Exception e) {
            Log.e(TAG, "get disk space fail", e);
            diskSpace = null;
            return null;
        }
    }

    public static String model;

    public static String getModel() {
        if (null != model) {
            return model;
        }
        model = android.os.Build.MODEL;
        return model;
    }

    public static String manufacturer;

    public static String getManufacturer() {
        if (null != manufacturer) {
            return manufacturer;
        }
        manufacturer = android.os.Build.MANUFACTURER;
        return manufacturer;
    }

    public static String osVersion;

    public static String getOsVersion() {
        if (null != osVersion) {
            return osVersion;
        }
        // For example, a release of 10 gives "Android 10"; the value is cached like the model and
        // manufacturer.
        osVersion = new StringBuilder().append("Android ").append(android.os.Build.VERSION.RELEASE).toString();
        return osVersion;
    }

    public final static boolean isMainThread() {
        // Needs a context: without one, getMainLooper returns null and this call throws.
        return getMainLooper().getThread() == Thread.currentThread();
    }

    public final static String getDisplayName() {
        return Build.DISPLAY;
    }

    public static String timezone;

    //获取设备时区
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Not cached. Returns the short standard-time name of the default zone, even while
        // daylight saving is in effect.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static String terminalId;

    public static String getTerminalId() {
        if (null != terminalId) {
            return terminalId;
        }
        // MD5 of the device id, Android id and Wi-Fi MAC joined with no separator, cached after
        // the first call. A null device id or MAC is appended as the text "null", so a hash is
        // always produced.
        terminalId = EncryptUtil.md5(new StringBuilder(String.valueOf(getDeviceID()))
                .append(getAndroidId()).append(WifiDash.getMacAddress())
                .toString());
        return terminalId;
    }
    /**
     * Collects the Android_id.
     * 
     * @return the android id, or an empty string
     */
    public static String getAndroidId() {
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
            return androidId;
        }
        return "";
    }


    public static boolean isDebug() {
        return isDebug;
    }


    /**
     * 获取当前小区信息
     * 
     * @return GsmCellLocation
     */
    public static GsmCellLocation getGsmLocation() {
        // Any exception, including a missing context or a cell location that is not a
        // GsmCellLocation (a ClassCastException), yields null.
        try {
            @SuppressWarnings("deprecation")
            TelephonyManager tManager = (TelephonyManager) Global.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressWarnings("deprecation")
            GsmCellLocation gsmLocation = (GsmCellLocation) tManager.getCellLocation();
            return gsmLocation;
        } catch (Exception e) {
            return null;
        }
    }

    public static Location getLocation() {
        // Returns the last known fix of the best enabled provider for default Criteria without
        // requesting a new one, so the result can be old or null; exceptions are not caught here.
        LocationManager locationManager = (LocationManager) Global.getSystemService(Context.LOCATION_SERVICE);
        String locationProvider = locationManager.getBestProvider(new Criteria(), true);
        return locationManager.getLastKnownLocation(locationProvider);
    }
}
