/*
 * Follows a shared password through the cloud stub. ApSyncManager uploads it and a scan lists its
 * network. downloadPasswordForScanAp fetches passwords for the scanned networks, and a rescan
 * marks that network as having a downloaded password before connecting with the cached one. Each
 * step relies on the state the previous one left.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.cloud.ApSyncManager;
import com.obnelio.wifilib.database.AccessPointRepository;
import com.obnelio.wifilib.listener.AccessPointListener;
import com.obnelio.wifilib.listener.StatusListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class PasswordCloudTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    @Test
    public void sharedPasswordIsDownloadedForAScannedNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The upload goes through the stub. The test waits for the BSSID to appear and checks that
        // the stored is_valid is 2.
        new ApSyncManager(app).modifyPasswordOrValid("40:00:00:00:00:01", "Office", "office-secret", 2, 1);
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("40:00:00:00:00:01"));
        assertEquals(2, servers.stubs.sharedPasswords.get("40:00:00:00:00:01").get("is_valid").getAsInt());

        final List<AccessPoint> heard = new ArrayList<>();
        // Each scan result replaces the list, so heard holds the latest scan in the manager's
        // order.
        AccessPointListener scans = new AccessPointListener() {
            @Override
            public void onResult(List<AccessPoint> accessPoints, ConnectAccessPoint connected) {
                heard.clear();
                heard.addAll(accessPoints);
            }
        };
        final boolean[] downloaded = new boolean[1];
        StatusListener status = new StatusListener() {
            @Override
            public void onStart() {
                // The password listener's onStart marks that the download began. The test waits
                // for it before rescanning.
                downloaded[0] = true;
            }

            @Override
            public void onMessage(String message) {
            }
        };
        ZoomyWifiManager manager = ZoomyWifiFacade.getWifiManager();
        manager.addScanListener(scans);
        manager.addPasswordListener(status);
        // Before any download, Office scans as a plain password network.
        new WifiDevice().inRange(
                WifiDevice.scan("Office", "40:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50),
                WifiDevice.scan("Neighbour", "50:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60));
        assertEquals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI, heard.get(0).getWifiType());

        assertTrue(manager.downloadPasswordForScanAp());
        StubServersRule.await(() -> downloaded[0]);
        // After the download, the rescan shows Office as DOWNLOAD_PASSWORD_WIFI while Neighbour,
        // which has no shared password, stays PASSWORD_WIFI. The password is also stored in the
        // local repository.
        manager.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Office", heard.get(0).getSsid());
        assertEquals(ZoomyWifiConstant.WifiType.DOWNLOAD_PASSWORD_WIFI, heard.get(0).getWifiType());
        assertEquals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI, heard.get(1).getWifiType());
        assertEquals("office-secret", new AccessPointRepository(app).loadEntity("40:00:00:00:00:01").getPassword());

        // Connecting with the cached password adds a configuration whose SSID and preSharedKey
        // both carry quotes.
        assertTrue(manager.connectByCachedPassword("Office", "40:00:00:00:00:01", 2, -1));
        WifiConfiguration added = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        assertEquals("\"Office\"", added.SSID);
        assertEquals("\"office-secret\"", added.preSharedKey);
    }
}
