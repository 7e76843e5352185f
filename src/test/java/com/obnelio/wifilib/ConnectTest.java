package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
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

import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.ConnectListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    @Test
    public void typedPasswordConnectsIsCheckedAndShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                WifiScanTest.scan("Home", "60:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50))));
        ZoomyWifiManager manager = ZoomyWifiFacade.getWifiManager();
        manager.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> events = new ArrayList<>();
        ConnectListener listener = new ConnectListener() {
            public void onConnecting(ConnectAccessPoint ap) {
                events.add("connecting " + ap.getSsid());
            }

            public void onConnected(ConnectAccessPoint ap, String portal, long validTime) {
                events.add("connected " + ap.getSsid());
            }

            public void onPasswordVerified(ConnectAccessPoint ap, String portal, long validTime) {
            }

            public void onTimeout(ConnectAccessPoint ap) {
                events.add("auth failed");
            }

            public void onDisconnected(ConnectAccessPoint ap) {
            }

            public void onConnectFailed(ConnectAccessPoint ap, int reason) {
                events.add("failed " + reason);
            }

            public void onCancelled(ConnectAccessPoint ap) {
            }
        };
        manager.addConnectListener(listener);
        assertTrue(manager.connectShareNetwork("Home", "60:00:00:00:00:01", 2, "home-pass1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(0).SSID);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("60:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setExtraInfo("\"Home\"");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));

        StubServersRule.await(() -> events.contains("connected Home"));
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("60:00:00:00:00:01"));
        assertEquals("home-pass1", servers.stubs.sharedPasswords.get("60:00:00:00:00:01").get("pwd").getAsString());
    }
}
