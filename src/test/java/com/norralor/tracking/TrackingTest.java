/*
 * Drives the tracking code under Robolectric against stub servers. EventSender calls, heartbeats
 * and upload requests start TrackingIntentService, and runStartedServices runs each queued start
 * on the test thread. What reached the collector is read back from the stub's received posts by
 * path, and what was held back is counted in the event database.
 */
package com.norralor.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norralor.tracking.bean.Event;
import com.norralor.tracking.db.EventDbHelper;
import com.norralor.tracking.sync.DeviceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Host put in the stub's failing set to make collector posts fail; clearing the set lets them
     * through again.
     */
    private static final String COLLECTOR = "api.collector.example";

    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the tracking services the app started, as Android would. */
    private void runStartedServices() {
        // Robolectric only queues started services, so nothing runs until this loop. It polls
        // until the queue is empty, so a start made while handling one is run too, and starts of
        // other services are dropped.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (TrackingIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(TrackingIntentService.class, started).handleIntent();
            }
        }
    }

    /**
     * Bodies of the posts received at exactly this path, in the stub's order; empty if none came.
     */
    private List<String> posted(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] post : servers.stubs.received) {
            if (post[0].equals(path)) {
                bodies.add(post[1]);
            }
        }
        return bodies;
    }

    private int storedEvents() {
        List<Event> events = new ArrayList<>();
        // Counts the events still held locally, which queryEvents adds to the given list.
        EventDbHelper.getInstance(app).queryEvents(events, new ArrayList<Long>(), 0L);
        return events.size();
    }

    @Test
    public void eventIsSentOrKeptUntilTheNextFlush() {
        EventSender.sendEvent(app, "Open_Map");
        runStartedServices();
        assertTrue(posted("/api/events").get(0).contains("Open_Map"));

        // With the collector failing, the second event adds no post and is kept as one stored row.
        servers.stubs.failing.add(COLLECTOR);
        EventSender.sendEvent(app, "Open_Boost");
        runStartedServices();
        assertEquals(1, posted("/api/events").size());
        assertEquals(1, storedEvents());

        servers.stubs.failing.clear();
        // An upload request flushes the kept event as the second post and empties the store.
        app.startService(new Intent(app, TrackingIntentService.class).setAction(TrackingIntentService.ACTION_UPLOAD_EVENT));
        runStartedServices();
        assertTrue(posted("/api/events").get(1).contains("Open_Boost"));
        assertEquals(0, storedEvents());

        // The next flush waits two hours.
        servers.stubs.failing.add(COLLECTOR);
        // Even with the collector back, this upload leaves the new event stored, so the count
        // stays at one.
        EventSender.sendEvent(app, "Open_Map_Again");
        runStartedServices();
        servers.stubs.failing.clear();
        app.startService(new Intent(app, TrackingIntentService.class).setAction(TrackingIntentService.ACTION_UPLOAD_EVENT));
        runStartedServices();
        assertEquals(1, storedEvents());
    }

    @Test
    public void heartbeatStoresItsUidAndWaitsAnHour() {
        // Started twice; the second run must post nothing, as the /api/hb count stays at one.
        Intent heartbeat = new Intent(app, TrackingIntentService.class).setAction(TrackingIntentService.ACTION_HEARTBEAT);
        app.startService(heartbeat);
        runStartedServices();
        assertEquals(1, posted("/api/hb").size());
        assertTrue(posted("/api/hb").get(0).contains("\"country\":\"US\""));
        assertTrue(DeviceUtils.getLong(app, "uid", 0L) >= 1000L);
        // Work posted to the main looper must finish before the cached user agent is compared with
        // the stored one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DeviceUtils.getString(app, "user_agent", null), DeviceUtils.getCachedUserAgent());

        app.startService(heartbeat);
        runStartedServices();
        assertEquals(1, posted("/api/hb").size());
    }

    @Test
    public void installReferrerIsStoredAndActivationRetriedWhenOnline() {
        servers.stubs.failing.add(COLLECTOR);
        // The referrer is URL-encoded, %3D and %26 standing for = and &, so it must be decoded
        // before it splits into parameters.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnews%26utm_campaign%3Dspring"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        assertEquals("news", DeviceUtils.getString(app, "utm_source", ""));
        assertEquals("spring", DeviceUtils.getString(app, "utm_campaign", ""));
        // Activation fails against the failing collector, so the referral stays flagged as cached
        // for a later retry.
        assertTrue(posted("/api/actived").isEmpty());
        assertTrue(DeviceUtils.getBoolean(app, "is_have_cached_referral", false));

        servers.stubs.failing.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        assertTrue(posted("/api/actived").get(0).contains("news"));
        // The default is true, so this passes only if the flag was stored as false.
        assertFalse(DeviceUtils.getBoolean(app, "is_have_cached_referral", true));
    }

    @Test
    public void referrerKeepsEachParameter() {
        assertEquals("news", TrackingReceiver.parseQueryString("utm_source=news").get("utm_source"));
        // An empty value and a bare key without = must not stop the later utm_campaign from being
        // read.
        assertEquals("spring", TrackingReceiver.parseQueryString("utm_term=&utm_medium&utm_campaign=spring").get("utm_campaign"));
    }
}
