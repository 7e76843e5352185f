/*
 * Checks how scan results are sorted into Wi-Fi types and kept. The first test stages a location
 * fix and five scan results, runs a scan through the facade, and checks two things: the list the
 * scan listener receives, and the row stored with the position. The second test feeds single
 * points to classifyWifiType through the classify helper, varying SSID, BSSID and security. Its
 * cases show which of these inputs decides each type.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.database.AccessPointRepository;
import com.obnelio.wifilib.database.store.APEntity;
import com.obnelio.wifilib.listener.AccessPointListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    @Test
    public void scanIsClassifiedDedupedSortedAndStoredWithThePosition() {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the scan so that stored entries can carry its latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Five results: two Home entries that share an SSID but have different BSSIDs, one open
        // airport name, one open Cafe, and one IBSS (ad hoc) network.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                WifiDevice.scan("Home", "10:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -80),
                WifiDevice.scan("Home", "10:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50),
                WifiDevice.scan("HiVe-AirportFree", "00:0d:67:00:00:01", "[ESS]", -60),
                WifiDevice.scan("Cafe", "20:00:00:00:00:01", "[ESS]", -70),
                WifiDevice.scan("AdHoc", "30:00:00:00:00:01", "[IBSS]", -40))));

        final List<AccessPoint> heard = new ArrayList<>();
        AccessPointListener listener = new AccessPointListener() {
            @Override
            public void onResult(List<AccessPoint> accessPoints, ConnectAccessPoint connected) {
                // Clearing first keeps only the newest callback's list, in case the listener is
                // called more than once.
                heard.clear();
                heard.addAll(accessPoints);
            }
        };
        ZoomyWifiFacade.getWifiManager().addScanListener(listener);
        ZoomyWifiFacade.getWifiManager().startScan();
        shadowOf(Looper.getMainLooper()).idle();

        // Five results become three. Of the two Home entries only the one at -50 (BSSID ending 02)
        // remains, followed by the airport entry and one open network. The expected order matches
        // levels -50, -60 and -70.
        assertEquals(3, heard.size());
        assertEquals("Home", heard.get(0).getSsid());
        assertEquals("10:00:00:00:00:02", heard.get(0).getBssid());
        assertEquals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI, heard.get(0).getWifiType());
        assertEquals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI, heard.get(1).getWifiType());
        assertEquals(ZoomyWifiConstant.WifiType.OPEN_WIFI, heard.get(2).getWifiType());

        // The stored row is found by Cafe's BSSID and should carry the latitude of the simulated
        // fix.
        APEntity stored = new AccessPointRepository(app).loadEntity("20:00:00:00:00:01");
        assertEquals("Cafe", stored.getSSID());
        assertEquals(52.52, stored.getLatitude(), 1e-9);
    }

    private static ZoomyWifiConstant.WifiType classify(String ssid, String bssid, int security) {
        AccessPoint point = new AccessPoint();
        point.reset();
        point.update(ssid, bssid, security, -1);
        // The type is read back from the point after this call, because classifyWifiType sets it
        // on the point.
        new AccessPointRepository(RuntimeEnvironment.getApplication()).classifyWifiType(point);
        return point.getWifiType();
    }

    @Test
    public void specialHotspotsAreToldApartByNameAndBssid() {
        // The first two cases differ only in the SSID's letter case and one BSSID byte. The
        // lower-case name still counts as airport under 00:0d:67, while the same name under
        // 00:0e:67 falls back to open, so both name and BSSID decide.
        assertEquals(ZoomyWifiConstant.WifiType.AIRPORT_WIFI, classify("hive-airportfree", "00:0d:67:aa:bb:cc", 0));
        assertEquals(ZoomyWifiConstant.WifiType.OPEN_WIFI, classify("HiVe-AirportFree", "00:0e:67:aa:bb:cc", 0));
        assertEquals(ZoomyWifiConstant.WifiType.WIFI_ID_WIFI, classify("HiVe-Mall@wifi.id", "11:22:33:44:55:66", 0));
        // The same c8:d0:19 BSSID gives ZOOMY_WIFI when open (security 0) but PASSWORD_WIFI with
        // security 2, so a secured network keeps the password type despite that BSSID.
        assertEquals(ZoomyWifiConstant.WifiType.ZOOMY_WIFI, classify("AnyName", "c8:d0:19:aa:bb:cc", 0));
        assertEquals(ZoomyWifiConstant.WifiType.PASSWORD_WIFI, classify("AnyName", "c8:d0:19:aa:bb:cc", 2));
    }
}
