/*
 * Exercises ZoomyWifiManager's connect paths on a simulated device. Each test puts networks in
 * range through WifiDevice, starts a connect, lets the radio join or refuse, and reads the outcome
 * from the strings the listener records. The stub servers play the internet, captive portals and
 * the password cloud. The stub's network state and portal choice decide the path the connect
 * takes, and a successful box login shows as the stub's network switching back to "open".
 * DeviceWebView replaces WebView so portal pages load from the stubs.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.common.util.Prefs;

import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.listener.ConnectListener;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class)
public class ConnectTest {
    /**
     * BSSIDs of the FreeBox, airport and wifi.id hotspots, each paired in the tests with its own
     * SSID.
     */
    private static final String FREE_BOX = "c8:d0:19:00:00:01";
    private static final String AIRPORT = "00:0d:67:00:00:01";
    private static final String WIFI_ID = "30:00:00:00:00:01";

    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    /**
     * Only the connected, timeout and failed callbacks are recorded, one string each, so tests can
     * await or compare exact text.
     */
    private final List<String> events = new ArrayList<>();
    private final ConnectListener listener = new ConnectListener() {
        public void onConnecting(ConnectAccessPoint ap) {
        }

        public void onConnected(ConnectAccessPoint ap, String portal, long validTime) {
            events.add("connected " + ap.getSsid() + " " + portal);
        }

        public void onPasswordVerified(ConnectAccessPoint ap, String portal, long validTime) {
        }

        // A refused password arrives here, as wrongPasswordIsReported shows, so it is recorded as
        // a wrong password.
        public void onTimeout(ConnectAccessPoint ap) {
            events.add("wrong password " + ap.getSsid());
        }

        public void onDisconnected(ConnectAccessPoint ap) {
        }

        public void onConnectFailed(ConnectAccessPoint ap, int reason) {
            events.add("failed " + ap.getSsid() + " " + reason);
        }

        public void onCancelled(ConnectAccessPoint ap) {
        }
    };
    private ZoomyWifiManager manager;
    private WifiDevice device;

    @Before
    public void listen() {
        // Every test starts with the WPA2 network Home and the open FreeBox in range. The listener
        // is added before any connect so no event is missed.
        device = new WifiDevice().inRange(
                WifiDevice.scan("Home", "60:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50),
                WifiDevice.scan("FreeBox", FREE_BOX, "[ESS]", -60));
        manager = ZoomyWifiFacade.getWifiManager();
        manager.addConnectListener(listener);
    }

    @Test
    public void typedPasswordConnectsIsCheckedAndShared() throws Exception {
        // Security type 2 with a typed password. The saved configuration's SSID carries the quotes
        // WifiConfiguration uses.
        assertTrue(manager.connectShareNetwork("Home", "60:00:00:00:00:01", 2, "home-pass1"));
        assertEquals("\"Home\"", device.wifi.getConfiguredNetworks().get(0).SSID);
        device.joined("Home", "60:00:00:00:00:01");

        // After the join, the open network reports the ad page as its portal. The typed password
        // is then uploaded to the cloud stub under Home's BSSID.
        StubServersRule.await(() -> events.contains("connected Home http://ads.example/ad_count/getAd.php"));
        StubServersRule.await(() -> servers.stubs.sharedPasswords.containsKey("60:00:00:00:00:01"));
        assertEquals("home-pass1", servers.stubs.sharedPasswords.get("60:00:00:00:00:01").get("pwd").getAsString());
    }

    private void wifiState(int state) {
        // Broadcasts a Wi-Fi state change and idles the main looper, so the manager's receiver
        // reacts before the next assertion.
        device.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedPasswordThatCannotBeAddedIsTriedAgainAfterAWifiRestart() {
        // While addNetwork fails, the connect returns false and turns Wi-Fi off. The DISABLED
        // broadcast turns it back on, and ENABLED starts the retry.
        shadowOf(device.wifi).setAddNetworkFailure();
        assertFalse(manager.connectShareNetwork("Home", "60:00:00:00:00:01", 2, "home-pass1"));
        assertFalse(device.wifi.isWifiEnabled());
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertTrue(device.wifi.isWifiEnabled());
        // The second try fails too and restarts Wi-Fi once more, then gives up.
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(device.wifi.isWifiEnabled());
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(device.wifi.isWifiEnabled());
        // After the second failed try the manager is off the EventBus, so later state broadcasts
        // start no more retries.
        assertFalse(EventBus.getDefault().isRegistered(manager));
    }

    @Test
    public void captiveFreeBoxIsLoggedInThroughItsBox() throws Exception {
        // An open network with a null password behind a captive stub. The box login reports the
        // box's web page as the portal and leaves the stub open.
        servers.stubs.network = "captive";
        assertTrue(manager.connectByPassword("FreeBox", FREE_BOX, 0, null));
        device.joined("FreeBox", FREE_BOX);

        StubServersRule.await(() -> events.contains(
                "connected FreeBox http://portal.example/wifibox/udisk/web/index.html"));
        assertEquals("open", servers.stubs.network);
    }

    /** An open hotspot comes in range, the app connects to it and the radio joins it. */
    private void join(String ssid, String bssid) {
        device.inRange(WifiDevice.scan(ssid, bssid, "[ESS]", -55));
        assertTrue(manager.connectByPassword(ssid, bssid, 0, null));
        device.joined(ssid, bssid);
    }

    @Test
    public void airportHotspotBehindItsPortalIsLoggedInThroughItsBox() throws Exception {
        servers.stubs.network = "captive";
        servers.stubs.portal = "airport";
        join("HiVe-AirportFree", AIRPORT);
        StubServersRule.await(() -> events.contains("connected HiVe-AirportFree http://10.20.21.22/pray.html"));
        assertEquals("open", servers.stubs.network);
    }

    @Test
    public void airportHotspotAlreadyOpenConnects() throws Exception {
        // With the stub left open, the airport check succeeds at once and the ordinary ad page is
        // the portal.
        servers.stubs.portal = "airport";
        join("HiVe-AirportFree", AIRPORT);
        StubServersRule.await(() -> events.contains("connected HiVe-AirportFree http://ads.example/ad_count/getAd.php"));
    }

    @Test
    public void wifiIdHotspotBehindItsPortalLogsIn() throws Exception {
        servers.stubs.network = "captive";
        servers.stubs.portal = "wifi.id";
        join("HiVe-Free@wifi.id", WIFI_ID);
        StubServersRule.await(() -> events.contains("connected HiVe-Free@wifi.id http://applink.wifi.id/internetHome.php"));
        assertEquals("open", servers.stubs.network);
    }

    @Test
    public void wifiIdBoxFailingEndsInTheConnectTimeout() throws Exception {
        servers.stubs.network = "captive";
        servers.stubs.portal = "wifi.id";
        // The box's internet call fails. The open network is saved beforehand and connected by its
        // network id.
        servers.stubs.failing.add("applink.wifi.id/GetInternetBySdk.php");
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HiVe-Free@wifi.id\"";
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = device.wifi.addNetwork(saved);
        device.inRange(WifiDevice.scan("HiVe-Free@wifi.id", WIFI_ID, "[ESS]", -55));
        assertTrue(manager.connectByNetworkId("HiVe-Free@wifi.id", WIFI_ID, 0, networkId));
        device.joined("HiVe-Free@wifi.id", WIFI_ID);
        // The portal page was reached; the box's answer then has a second to reach the app.
        StubServersRule.await(() -> Prefs.getString(ZoomyWifiConstant.Keys.freeWifiInnerAdPage, "")
                .equals("http://applink.wifi.id/internetHome.php"));
        // About a second of real time, in 25 ms slices with looper idles, lets the failed box
        // answer reach the app. Then 20 s of looper time passes the connect timeout, and the only
        // event is failure 1002, the same code a never-joined network gets.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("failed HiVe-Free@wifi.id 1002"), events);
    }

    @Test
    public void unreachableInternetFailsTheConnect() throws Exception {
        // With the stub's internet down, the connect fails with reason 1005 after the join.
        servers.stubs.network = "down";
        assertTrue(manager.connectByPassword("FreeBox", FREE_BOX, 0, null));
        device.joined("FreeBox", FREE_BOX);

        StubServersRule.await(() -> events.contains("failed FreeBox 1005"));
    }

    @Test
    public void newNetworkNeverJoinedTimesOutAfterTwentySeconds() {
        // Scanned before it was saved: no rescan between adding its configuration and the wait.
        assertTrue(manager.connectShareNetwork("Home", "60:00:00:00:00:01", 2, "home-pass1"));
        // The connect timeout is twenty seconds: nothing is reported at 19 s, and failure 1002 is
        // there by 21 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("failed Home 1002", events.get(0));
    }

    @Test
    public void wrongPasswordIsReported() {
        assertTrue(manager.connectShareNetwork("Home", "60:00:00:00:00:01", 2, "wrong-pass"));
        // No wait comes before the check, so the refusal must be reported within this call.
        device.refused("Home", "60:00:00:00:00:01");

        assertTrue(events.contains("wrong password Home"));
    }
}
