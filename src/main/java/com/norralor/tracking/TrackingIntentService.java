/*
 * Background worker for tracking. Each request arrives as an intent whose action picks one task,
 * and onHandleIntent runs that task on the IntentService worker thread. A single event is uploaded
 * right away and is stored through EventDbHelper only when the upload fails. Two repeating alarms
 * later trigger a batch upload of the stored events and a heartbeat. The times of the last
 * successful batch upload and heartbeat are kept through DeviceUtils, so an alarm tick that comes
 * early does nothing. The retry action re-queues the activation, heartbeat and upload actions.
 */
package com.norralor.tracking;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.norralor.tracking.bean.Event;
import com.norralor.tracking.db.EventDbHelper;
import com.norralor.tracking.sync.DeviceUtils;
import com.norralor.tracking.sync.Logger;
import com.norralor.tracking.sync.TrackingUploader;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrackingIntentService extends IntentService {

    /**
     * Guards sendActivation for one service instance; it is true only while the
     * TrackingUploader.sendActivation call is running.
     */
    private AtomicBoolean activating = new AtomicBoolean(false);

    public TrackingIntentService() {
        super("TrackingIntentService");
    }

    /**
     * Null intents, and actions other than the five constants, are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Logger.logInfo("action" + action);
            if (ACTION_SEND_EVENT.equals(action)) {
                handleSendEvent(intent);
            } else if (ACTION_HEARTBEAT.equals(action)) {
                sendHeartbeat();
            } else if (ACTION_UPLOAD_EVENT.equals(action)) {
                uploadCachedEvents();
            } else if (ACTION_SEND_RETRY.equals(action)) {
                dispatchPendingActions();
            } else if (ACTION_SEND_ACTIVATION.equals(action)) {
                sendActivation();
            }
        }
    }

    private void sendActivation() {
        Logger.logInfo("handleSendActication" + DeviceUtils.getBoolean(this, "is_have_cached_referral", false) + " " + DeviceUtils.isNetworkAvailable(this));
        // Activation is attempted only after TrackingReceiver has stored a referrer and set
        // is_have_cached_referral; this method does not clear that flag itself.
        if (DeviceUtils.getBoolean(this, "is_have_cached_referral", false) && !activating.get()) {
            activating.set(true);
            TrackingUploader.sendActivation(this);
            activating.set(false);
        }
    }

    public static final String ACTION_UPLOAD_EVENT = "org.myteam.tracking.action.UPLOAD_EVENT";

    public static final String ACTION_HEARTBEAT = "org.myteam.tracking.action.HEARTBEAT";

    /**
     * The batch upload repeats every two hours and the heartbeat every hour; an alarm that is
     * already registered is left untouched.
     */
    public static void scheduleAlarms(final Context context) {
        scheduleRepeatingAlarm(context, ACTION_UPLOAD_EVENT, cachedEventsInterval);
        scheduleRepeatingAlarm(context, ACTION_HEARTBEAT, heartbeatInterval);
    }

    private void sendHeartbeat() {
        // The last-sent time is saved only after a successful upload, so a failed heartbeat is
        // tried again on the next trigger.
        if (isHeartbeatDue()) {
            if (TrackingUploader.uploadHeartbeat(this)) {
                DeviceUtils.putLong(this, "last_send_heartbeat_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Each started intent is queued behind the current one, so activation, heartbeat and cached
     * upload run one after another, each still subject to its own flag or due check.
     */
    private void dispatchPendingActions() {
        Intent intent1 = new Intent(getApplicationContext(), TrackingIntentService.class);
        intent1.setAction(ACTION_SEND_ACTIVATION);
        startService(intent1);
        Intent intent2 = new Intent(getApplicationContext(), TrackingIntentService.class);
        intent2.setAction(ACTION_HEARTBEAT);
        startService(intent2);
        Intent intent3 = new Intent(getApplicationContext(), TrackingIntentService.class);
        intent3.setAction(ACTION_UPLOAD_EVENT);
        startService(intent3);
    }

    public static final String ACTION_SEND_EVENT = "org.myteam.tracking.action.SEND_EVENT";

    public static final String ACTION_SEND_ACTIVATION = "org.myteam.tracking.action.SEND_ACTIVATION";

    public static final String ACTION_SEND_RETRY = "org.myteam.tracking.action.SEND_RETRY";


    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String EXTRA_EVENT_VALUE = "event_value";
    private static final String EXTRA_EVENT_CATEGORY = "event_category";
    private static final String EXTRA_EVENT_EXTRA = "event_extra";

    private void handleSendEvent(final Intent intent) {
        if (intent != null) {
            Logger.logInfo("handleActionSendEvent");
            try {
                final String eventId = intent.getStringExtra(EXTRA_EVENT_ID);
                // Intents without an event id are dropped. Otherwise the event is sent at once and
                // written to the local table only when the upload reports failure, so
                // uploadCachedEvents can retry it later.
                if (!TextUtils.isEmpty(eventId)) {
                    Event event = Event.newEvent(eventId, intent.getStringExtra(EXTRA_EVENT_VALUE), intent.getStringExtra(EXTRA_EVENT_CATEGORY), intent.getStringExtra(EXTRA_EVENT_EXTRA), DeviceUtils.getTimestamp());
                    if(!TrackingUploader.uploadEvent(this, event)) {
                        if(event != null) {
                            EventDbHelper.getInstance(this).insertEvent(event);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    private void uploadCachedEvents() {
        Logger.logInfo("handleActionUploadEvent");
        if (isCachedEventUploadDue()) {
            try {
                if (TrackingUploader.uploadEvents(this)) {
                    DeviceUtils.putLong(this, "last_send_cached_event_time", System.currentTimeMillis());
                }
            } catch (Exception e) {
                Logger.logWarning(e);
            }
        }
    }

    private static final long heartbeatInterval = AlarmManager.INTERVAL_HOUR;

    /**
     * Two hours, which is 7,200,000 ms.
     */
    private static final long cachedEventsInterval = heartbeatInterval * 2;

    private boolean isCachedEventUploadDue() {
        // With no saved time, the default of -1 makes the difference larger than the interval, so
        // the first call is always due. For example, a last upload at 10:00 and a tick at 11:30
        // gives 90 minutes, which is under two hours, so nothing is sent.
        return System.currentTimeMillis() - DeviceUtils.getLong(this, "last_send_cached_event_time", -1L) >= cachedEventsInterval;
    }

    private boolean isHeartbeatDue() {
        return System.currentTimeMillis() - DeviceUtils.getLong(this, "last_send_heartbeat_time", -1L) >= heartbeatInterval;
    }

    private static final boolean isAlarmSet(final Context context, final Intent intent) {
        // With FLAG_NO_CREATE, getService returns null instead of creating a PendingIntent when
        // none exists with the same action, component and request code 0; a non-null result means
        // the alarm was registered earlier.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    private static void scheduleRepeatingAlarm(final Context context, final String actionName, final long interval) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, TrackingIntentService.class);
        intent.setAction(actionName);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (!isAlarmSet(appContext, intent)) {
            long startTime = SystemClock.elapsedRealtime();
            Logger.logInfo("start alarm");
            PendingIntent alarmIntent = PendingIntent.getService(appContext, 0, intent, 0);
            if (interval > 0) {
                // ELAPSED_REALTIME counts from boot and does not wake the device. For the hourly
                // heartbeat, the first trigger comes 3,600,000 >> 4 = 225,000 ms (3.75 minutes)
                // from now, and for the two-hour upload it comes after 7.5 minutes.
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                // Clearing any alarm that uses this PendingIntent before setRepeating keeps a
                // single schedule per action.
                alarmManager.cancel(alarmIntent);
                // first trigger after a sixteenth of the interval
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime + (interval >> 4), interval, alarmIntent);
            }
        }
    }
}
