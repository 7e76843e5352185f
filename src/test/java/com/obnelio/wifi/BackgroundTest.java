/*
 * Checks the app's background work under Robolectric with stub servers. fire sends the
 * PendingIntent of each scheduled alarm with a given action, and nextStarted takes queued service
 * starts until one matches a class. The traffic timer and speed monitor are fed fake TrafficStats
 * counters and a Wi-Fi connected broadcast.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obnelio.wifi.callback.KeyValueCallback;
import com.obnelio.wifi.callback.RateCallback;
import com.obnelio.wifi.service.WifiService;
import com.obnelio.wifi.service.WifiTaskIntentService;
import com.obnelio.wifi.utils.NetworkSpeedMonitor;
import com.obnelio.wifi.utils.TrafficStatsTimer;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.database.DatabaseManager;
import com.obnelio.wifilib.database.store.APEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The alarm the app keeps for this action fires, as AlarmManager would fire it. */
    private void fire(String action) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every alarm whose saved intent has this action is sent, so two with the same action both
        // fire.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        // Idled afterwards so broadcasts the alarms deliver are handled before the caller looks
        // for started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no start of that class is queued; starts of other classes popped on the
     * way are gone for later calls.
     */
    private Intent nextStarted(Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void syncAlarmsUploadPendingPasswordsAndStartTheService() throws Exception {
        APEntity changed = new APEntity("70:00:00:00:00:01");
        changed.setSSID("Shop");
        changed.setPassword("shop-pass1");
        changed.setIsValid(2);
        // Marked as modified, with a new password and valid flag 2, so the upload alarm has an
        // entry to push.
        changed.setPwdOrValidHasModified(true);
        DatabaseManager.getInstance(app).getSession().getAPEntityDao().insert(changed);

        fire("com.obnelio.wifi.service.action.UPLOAD_AP");
        // The upload only runs when this test handles the started intent; the wait then sees the
        // password under its BSSID at the stub.
        Robolectric.buildIntentService(WifiTaskIntentService.class, nextStarted(WifiTaskIntentService.class)).handleIntent();
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("70:00:00:00:00:01"));

        fire("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB");
        assertEquals("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB",
                nextStarted(WifiTaskIntentService.class).getAction());

        // setPackage limits the broadcast to the app; its receiver must start WifiService.
        app.sendBroadcast(new Intent("com.obnelio.wifi.service.service.start").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted(WifiService.class) != null);
    }

    @Test
    public void connectionTimeBytesAndSpeedAreReported() throws Exception {
        ConnectAccessPoint connected = ZoomyWifiFacade.getWifiManager().getConnectAccessPoint();
        // Connected 65 000 ms ago with 1000 bytes counted then; the counters now read 2000
        // received and 1000 sent.
        connected.setConnectTime(System.currentTimeMillis() - 65000L);
        connected.setConnectTraffic(1000L);
        ShadowTrafficStats.setTotalRxBytes(2000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        final List<String> stats = new ArrayList<>();
        final List<Double> speeds = new ArrayList<>();
        TrafficStatsTimer timer = new TrafficStatsTimer(app);
        timer.addListener((elapsed, traffic) -> stats.add(elapsed + " " + traffic));
        NetworkSpeedMonitor monitor = new NetworkSpeedMonitor(app);
        // The monitor starts before its listener is added, so a listener added later must still
        // get rates.
        monitor.start();
        monitor.addListener(speeds::add);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        // Another listener leaving keeps the updates going for the one that stays.
        KeyValueCallback gone = (elapsed, traffic) -> { };
        timer.addListener(gone);
        timer.removeListener(gone);
        RateCallback left = rate -> { };
        monitor.addListener(left);
        monitor.removeListener(left);
        // Raising received bytes from 2000 to 12000 gives the monitor a positive change, which the
        // wait needs.
        ShadowTrafficStats.setTotalRxBytes(12000);

        StubServersRule.await(() -> !stats.isEmpty() && !speeds.isEmpty() && speeds.get(speeds.size() - 1) > 0);
        // 65 s since connecting reads 00:01:05, so the prefix 00:01:0 allows up to four more
        // seconds to pass before the first report.
        assertTrue(stats.get(0), stats.get(0).startsWith("00:01:0"));

        // Stopped, neither reports again.
        timer.stop();
        monitor.stop();
        // The sleep and idle let a tick already queued land before counting; the count must not
        // grow over the next 1.5 s.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int heard = stats.size() + speeds.size();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, stats.size() + speeds.size());
    }
}
