/*
 * Sends an intent as a broadcast either immediately or after a delay through AlarmManager; both
 * paths silently ignore a null context or intent.
 */
package com.ff.gamesdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {

    public static void sendBroadcast(final Context context, final Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        LogDebugger.info("BroadcastUtil", "sendBroadcast");
        context.sendBroadcast(intent);
    }

    public static void sendBroadcastDelayed(final Context context,
                                            final Intent intent, long time) {
        sendBroadcastDelayed(context, intent, time, false);
    }

    /**
     * Schedules the broadcast time milliseconds from now as an RTC_WAKEUP alarm, which wakes the
     * device if it is asleep. FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so the
     * extras of this intent are the ones delivered.
     */
    public static void sendBroadcastDelayed(final Context context,
                                            final Intent intent, long time, boolean cancelExisting) {
        if (null == context || null == intent) {
            return;
        }
        final PendingIntent pend = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (null == pend) {
            return;
        }
        final AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // A zero or negative delay becomes 1000, so such calls fire after one second rather than
        // at once.
        if (time < 1) {
            time = 1000;
        }
        try {
            // When requested, any alarm registered with an equal PendingIntent is cancelled before
            // the new one is set.
            if (cancelExisting) {
                am.cancel(pend);
            }
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time,
                    pend);
            LogDebugger.info("BroadcastUtil", "sendBroadcastDelayed  time "
                    + time);
        } catch (Exception e) {
            // AlarmManager failures are logged through LogDebugger.exception instead of being
            // thrown to the caller.
            LogDebugger.exception("sendBroadcastDelayed Exception" + e.toString());
        }
    }
}
