/*
 * Reads device identifiers (IMEI, ANDROID_ID, SIM serial) through TelephonyManager and
 * Settings.Secure. The first two are cached in static fields once a lookup succeeds. initImei must
 * run with a Context before the no-argument getImei can return anything other than "".
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Random;

public class IMEIUtil
{
  private static String imei = null;
  private static String android_id = null;
  
  public static String getImei(Context context)
  {
    if (imei != null) {
      return imei;
    }
    try {
      // If getDeviceId returns null, nothing is cached and the next call queries again. A missing
      // permission throws, which is printed, and "" is returned.
      imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      
      return imei;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return "";
  }
  
  public static void initImei(Context context) {
    getImei(context);
  }
  
  public static String getImei()
  {
    if (imei == null) {
      return "";
    }
    return imei;
  }
  
  public static String getAndroidId(Context context)
  {
    if (android_id != null) {
      return android_id;
    }
    try {
      // Appending "" turns a null lookup result into the text "null", which is then cached.
      android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
      return android_id;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return "";
  }
  
  public static String createPushClientId(Context context)
  {
    // Example: a 15-character IMEI plus a 16-character Android ID already totals 31, so truncating
    // to 22 characters removes the random suffix entirely. The suffix survives only when the IDs
    // together are shorter than 22 characters.
    String deviceID = getImei(context) + getAndroidId(context);
    Random random = new Random(System.currentTimeMillis());
    deviceID = deviceID + random.nextInt(1000000);
    // at most 22 characters
    return deviceID.substring(0, Math.min(22, deviceID.length()));
  }
  
  public static String getSimId(Context context) {
    String id = "";
    try {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      id = tm.getSimSerialNumber();
      if (id == null) {
        id = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      id = "";
    }
    return id;
  }
  
  public static String getDeviceIdAndroidId(Context context) {
    return IMEIUtil.getImei(context) + "-" + getAndroidId(context);
  }
}
