package com.fentenix.openid.payload;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.common.ContextHolder;

public final class DeviceInfo2 {

	/**
	 * Static, so it applies to every toJson call. disableLocation only ever sets it to false.
	 */
	public static boolean locationEnabled = true;

	public static void disableLocation() {
		locationEnabled = false;
	}

	public static String getTerminalId() {
		return ContextHolder.getTerminalId();
	}

	/**
	 * Returns null if any put throws. No partial object is returned.
	 */
	public static JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("deviceId", ContextHolder.getDeviceId());
			data.put("mac", ContextHolder.getMac());
			data.put("TerminalId", ContextHolder.getTerminalId());
			data.put("model", ContextHolder.getModel());
			data.put("osVersion", ContextHolder.getOsVersion());
			data.put("screen", ContextHolder.getScreen());
			data.put("country", Locale.getDefault().getCountry());
			data.put("language", Locale.getDefault().getLanguage());
			data.put("timeZone", ContextHolder.getTimeZone());
			data.put("network", ContextHolder.getNetwork());
			data.put("IMSI", ContextHolder.getImsi());
			data.put("cpuAbi", ContextHolder.getCpuAbi());
			data.put("diskSpace", ContextHolder.getDiskSpace());
			data.put("manufacturer", ContextHolder.getManufacturer());
			data.put("displayName", ContextHolder.getDisplayName());
			
			// Without a GSM cell location, lac and cell_id are sent as empty strings, so both keys
			// are always present.
			GsmCellLocation cellLocation = ContextHolder.getGsmCellLocation();
			if (cellLocation != null) {
				data.put("lac", cellLocation.getLac());
				data.put("cell_id", cellLocation.getCid());
			} else {
				data.put("lac", "");
				data.put("cell_id", "");
			}
			
			// Latitude and longitude are always written. They carry real values only when enabled
			// and a location is available, and are empty strings otherwise. A failing getLocation
			// is logged and treated as no location.
			if (locationEnabled) {
				Location location = null;
				try {
					location = ContextHolder.getLocation();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (location != null) {
					data.put("latitude", location.getLatitude());
					data.put("longitude", location.getLongitude());
				} else {
					data.put("latitude", "");
					data.put("longitude", "");
				}
			} else {
				data.put("latitude", "");
				data.put("longitude", "");
			}
			
			return data;
		} catch (JSONException e2) {
			Log.e("DeviceInfo", "to jason fail why?", e2);
		}
		return null;
	}
}
