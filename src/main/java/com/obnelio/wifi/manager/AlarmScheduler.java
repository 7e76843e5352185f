/*
 * Schedules repeating broadcasts to AlarmReceiver, one alarm per action, on the elapsed-realtime
 * clock, which does not wake the device. scheduleAllAlarms sets the upload alarm every 2 hours
 * (7,200,000 ms) and the download alarm every 3 hours (10,800,000 ms).
 */
package com.obnelio.wifi.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.obnelio.common.util.Logger;

public class AlarmScheduler {

    public static final void scheduleAllAlarms(Context context) {
        Logger.info("setAllAlarm");
        scheduleAlarm(context, "com.obnelio.wifi.service.action.UPLOAD_AP", 7200000L);
        scheduleAlarm(context, "com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB", 10800000L);
    }

    public static final void scheduleAlarm(Context context, String action, long delay) {
        scheduleAlarmInternal(context, action, delay, false);
    }

    /**
     * Returns true if a matching broadcast PendingIntent already exists. FLAG_NO_CREATE makes
     * getBroadcast return null instead of creating one, and the action is part of the match.
     */
    private static final boolean isAlarmSet(Context context, Intent intent) {
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        return pending != null;
    }

    private static final void scheduleAlarmInternal(Context context, String action, long delay, boolean repeat) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // With repeat false, as scheduleAlarm passes it, an action already scheduled is left as
        // is, so repeated calls do not reset its timer.
        if (repeat || !isAlarmSet(context, intent)) {
            long elapsedRealTime = SystemClock.elapsedRealtime();
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (delay > 0) {
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Cancelling first replaces any alarm already set with this PendingIntent.
                alarm.cancel(pending);
                Logger.info("releaes alarm");
                // The first fire is after delay/16, for example 7,200,000 >> 4 = 450,000 ms for
                // the upload alarm, then every delay ms. A delay of 0 or less schedules nothing.
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, elapsedRealTime + (delay >> 4), delay, pending);
                return;
            }
        }
    }

}
