/*
 * Thin entry point that hands tracking work to TrackingIntentService: sendEvent packs an event id
 * into an ACTION_SEND_EVENT intent and starts the service, and scheduleAlarms registers the
 * service's repeating alarms.
 */
package com.norralor.tracking;

import android.content.Context;
import android.content.Intent;

import com.norralor.tracking.sync.Logger;

public class EventSender {

    public static void scheduleAlarms(Context context) {
        TrackingIntentService.scheduleAlarms(context.getApplicationContext());
    }

    public static void sendEvent(Context context, String event_id) {
        Logger.logWithDetail("sendEvent", event_id);
        final Intent intent = new Intent(context, TrackingIntentService.class);
        intent.setAction(TrackingIntentService.ACTION_SEND_EVENT);
        intent.putExtra("event_id", event_id);
        // Value, category and extra are always sent empty; only the id varies between calls.
        intent.putExtra("event_category", "");
        intent.putExtra("event_extra", "");
        intent.putExtra("event_value", "");
        context.startService(intent);
    }
}
