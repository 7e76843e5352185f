package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.wifi.db.WifiRecordDao;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class UsageSessionTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    static void playNetworkState(Application app, NetworkInfo.State state, String extraInfo) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0,
                true, state);
        network.setExtraInfo(extraInfo);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeNetworkSessionIsRecordedClosedAndReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                WifiScanTest.scan("FreeBox", "c8:d0:19:00:00:01", "[ESS]", -50))));
        ZoomyWifiManager manager = ZoomyWifiFacade.getWifiManager();
        manager.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.connectByPassword("FreeBox", "c8:d0:19:00:00:01", 0, null));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("FreeBox");
        shadowOf(info).setBSSID("c8:d0:19:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        playNetworkState(app, NetworkInfo.State.CONNECTED, "\"FreeBox\"");

        final WifiRecordDao records = WifiRecordDao.getInstance(app);
        StubServersRule.await(() -> records.loadAll() != null);
        playNetworkState(app, NetworkInfo.State.DISCONNECTED, null);
        WifiRecord session = records.loadAll().get(0);
        assertEquals("FreeBox", session.getSsid());
        assertNotNull(session.getLoginTime());
        assertNotNull(session.getLogoutTime());

        Robolectric.buildIntentService(AlarmService.class).handleIntent();
        List<String[]> received = servers.stubs.received;
        assertEquals("/wifi/report", received.get(0)[0]);
        assertTrue(received.get(0)[1].contains("FreeBox"));
        assertNull(records.loadAll());
    }
}
