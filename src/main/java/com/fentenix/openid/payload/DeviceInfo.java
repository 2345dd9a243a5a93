/*
 * Gathers device facts into one JSONObject for the statistics upload, reading every value from
 * Global and the default locale at the moment toJson runs. Nothing is cached, so each call repeats
 * every lookup, and the static locationEnabled flag decides whether a location is asked for at
 * all.
 */
package com.fentenix.openid.payload;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.apppaysystem.Global;

public final class DeviceInfo {

	/**
	 * Static, so it applies to every toJson call. disableLocation only ever sets it to false.
	 */
	public static boolean locationEnabled = true;

	public static void disableLocation() {
		locationEnabled = false;
	}

	/**
	 * Passes through to Global; it is the same value written under "TerminalId".
	 */
	public static String getTerminalId() {
		return Global.getTerminalId();
	}

	/**
	 * Returns null if any put throws. No partial object is returned.
	 */
	public static JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			// Each value is put just as Global returns it; a null removes its key, so the output
			// can lack a key such as "IMSI" when that value is null.
			data.put("deviceId", Global.getDeviceID());
			data.put("mac", Global.getDeviceMacAddress());
			data.put("TerminalId", Global.getTerminalId());
			data.put("model", Global.getModel());
			data.put("osVersion", Global.getOsVersion());
			data.put("screen", Global.getScreenDisplay());
			// Country and language follow the default Locale at call time, for example "US" and
			// "en".
			data.put("country", Locale.getDefault().getCountry());
			data.put("language", Locale.getDefault().getLanguage());
			data.put("timeZone", Global.getTimeZone());
			data.put("network", Global.getNetwork());
			data.put("IMSI", Global.getIMSI());
			data.put("cpuAbi", Global.getCpuInfo());
			data.put("diskSpace", Global.getDiskSpace());
			data.put("manufacturer", Global.getManufacturer());
			data.put("displayName", Global.getDisplayName());
			
			// Without a GSM cell location, lac and cell_id are sent as empty strings, so both keys
			// are always present.
			GsmCellLocation cellLocation = Global.getGsmLocation();
			if (cellLocation != null) {
				// These are ints; Android reports -1 when the area code or cell id is unknown.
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
					location = Global.getLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (location != null) {
					// A put with a double throws JSONException for NaN or infinity, which sends
					// the whole call to the null return.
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
		} catch (JSONException e) {
			Log.e("DeviceInfo", "to jason fail why?", e);
		}
		return null;
	}
}
