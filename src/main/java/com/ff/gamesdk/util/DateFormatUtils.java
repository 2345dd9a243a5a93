/*
 * Formats and parses dates for display: relative "time ago" text from epoch seconds, hyphenated
 * year-month-day text into a Calendar, a Calendar or millisecond value back into text, and a
 * month/day lookup into a caller-supplied 12-entry array. Each method is an independent static
 * helper with no shared state. getString2Calendar falls back to the current time on malformed
 * input, so it never returns null.
 */
package com.ff.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils
{
  /**
   * Per-month cutoff indexed by Calendar.MONTH: days before constellationEdgeDay[m] belong to the
   * previous array entry rather than entry m.
   */
  private static final int constellationEdgeDay[] = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
  
  /**
   * time is seconds since the epoch, and a non-positive or unparsable value returns "". Example:
   * 7200 seconds elapsed misses the 60 and 3600 thresholds and gives 7200/3600 = 2 with the hours
   * suffix. A future timestamp gives a negative difference and takes the first branch.
   */
  public static String getDTime(String time)
  {
    long d = StringUtils.str2Long(time, 0L);
    
    String date = "";
    if (d > 0L)
    {
      d = System.currentTimeMillis() / 1000L - d;
      if (d < 1L) {
        date = "刚刚";
      } else if (d < 60L) {
        date = d + "秒前";
      } else if (d < 3600L) {
        date = d / 60L + "分钟前";
      } else if (d < 86400L) {
        date = d / 3600L + "小时前";
      } else {
        date = d / 86400L + "天前";
      }
    }
    else {
      return "";
    }
    return date;
  }
  
  /**
   * Expects year-month-day joined by hyphens, e.g. "1990-05-17" gives year 1990, month index 4,
   * day 17. Only the date fields are set, so the time of day stays at the current time.
   */
  public static Calendar getString2Calendar(String pBirthday)
  {
    if (StringUtils.isNull(pBirthday)) {
      return Calendar.getInstance();
    }
    int xIndex1 = pBirthday.indexOf("-");
    // Also rejects a leading hyphen, which would leave an empty year.
    if (xIndex1 <= 0) {
      return Calendar.getInstance();
    }
    int cYear = StringUtils.str2Int(pBirthday.substring(0, xIndex1), -1);
    
    int xIndex2 = pBirthday.indexOf("-", xIndex1 + 1);
    // Rejects an empty month segment such as "1990--17".
    if (xIndex2 <= xIndex1 + 1) {
      return Calendar.getInstance();
    }
    // Calendar months are zero-based
    int cMonth = StringUtils.str2Int(pBirthday.substring(xIndex1 + 1, xIndex2), -1) - 1;
    
    int cDay = StringUtils.str2Int(pBirthday.substring(xIndex2 + 1), -1);
    if ((cYear <= 0) || (cMonth < 0) || (cDay <= 0)) {
      return Calendar.getInstance();
    }
    Calendar c = Calendar.getInstance();
    c.set(cYear, cMonth, cDay);
    return c;
  }
  
  /**
   * Returns "" if formatting fails, for example when c is null and getTime throws.
   */
  public static String getDateStr(Calendar c)
  {
    String result = "";
    try {
      Date d = c.getTime();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      result = sdf.format(d);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * An invalid pattern makes SimpleDateFormat throw, which is caught, so "" comes back.
   */
  public static String getDateStr(String pattern, long currtime)
  {
    String result = "";
    try {
      Date d = new Date(currtime);
      SimpleDateFormat sdf = new SimpleDateFormat(pattern);
      result = sdf.format(d);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Example: March 10 gives m = 2, and 10 < 21 moves it to entry 1. January 5 gives m = -1, which
   * wraps to entry 11.
   */
  public static String date2Constellation(Calendar c, String[] constellations) {
    int m = c.get(Calendar.MONTH);
    int d = c.get(Calendar.DAY_OF_MONTH);
    if (d < constellationEdgeDay[m]) {
      m--;
    }
    if (m >= 0) {
      return constellations[m];
    }
    return constellations[11];
  }
}
