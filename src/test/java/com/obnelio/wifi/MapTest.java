/*
 * Drives the map screen against stub servers. The test seeds shared passwords into the stub's
 * password cloud, brings up the activity and its GoogleMap, and simulates a GPS fix. It then
 * checks the markers, the camera zoom and how many point requests reached the stub. Counts come
 * from the stub's received log, which lasts the whole test, so each step's expected count builds
 * on the steps before it.
 */
package com.obnelio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.obnelio.common.util.NetworkUtils;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.map.view.DialogSigWifi;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.map.view.MarkerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** A password someone shared at this place, as the password cloud keeps it. */
    private void sharedAt(String ssid, String bssid, double latitude, double longitude) {
        // Points are keyed by BSSID in the stub, so a second call with the same BSSID replaces the
        // first. The SSID is stored through stringToHex with UTF-8, not as plain text.
        JsonObject point = new JsonObject();
        point.addProperty("bssid", bssid);
        point.addProperty("ssid", NetworkUtils.stringToHex(ssid, "UTF-8"));
        point.addProperty("pwd", "secret-" + ssid);
        point.addProperty("is_valid", 2);
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        servers.stubs.sharedPasswords.put(bssid, point);
    }

    /**
     * Counts the logged requests whose first element, the path, is /wifi/points.
     */
    private int pointRequests() {
        int requests = 0;
        for (String[] request : servers.stubs.received) {
            requests += request[0].equals("/wifi/points") ? 1 : 0;
        }
        return requests;
    }

    private void pass(long millis) throws Exception {
        // The real sleep lets stub-server and worker threads post their results before the main
        // looper's clock moves on by millis.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void mapShowsTheFreeWifiAroundTheFixAndReloadsAfterThreeKilometres() throws Exception {
        sharedAt("Library", "a0:00:00:00:00:01", 52.520, 13.400);
        sharedAt("Station", "a0:00:00:00:00:02", 52.525, 13.410);
        sharedAt("Far away", "a0:00:00:00:00:03", 52.700, 13.900);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-slot array lets the getMapAsync lambda hand out the map, and the idle that follows
        // runs that callback.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.521);
        fix.setLongitude(13.401);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The test waits for two markers, Library and Station, both within about a kilometre of
        // the fix. The third point lies roughly 40 km away.
        StubServersRule.await(() -> map[0].getMarkers().size() == 2);
        // Ten steps of 400 ms give the map four seconds of looper time to finish zooming out.
        for (int i = 0; i < 10; i++) {
            pass(400);
        }
        // Fewer than ten points in sight: the map zooms out step by step, down to zoom 13.
        assertEquals(13f, map[0].getCameraPosition().zoom, 0.001f);
        assertEquals(1, pointRequests());

        // At latitude 52.521 a degree of longitude is about 67.8 km. So 13.437 lies about 2.4 km
        // east of the fix, under three kilometres, and no new request is expected.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.521, 13.437), 14));
        pass(1500);
        assertEquals(1, pointRequests());
        // 13.448 lies about 3.2 km east of the fix, past three kilometres, so a second points
        // request must arrive.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.521, 13.448), 14));
        pass(1500);
        StubServersRule.await(() -> pointRequests() == 2);

        // Refresh asks again while a location provider is on, and not once all are off.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.map_refresh).performClick();
        StubServersRule.await(() -> pointRequests() == 3);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.map_refresh).performClick();
        // Half a second of looper time gives any request the chance to show before the count is
        // checked.
        pass(500);
        assertEquals(3, pointRequests());

        // Marker order is not fixed, so either nearby name is accepted. The dialog's content holds
        // a MarkerView whose first child shows the name and whose second shows the distance in
        // metres.
        assertTrue(map[0].clickMarker(map[0].getMarkers().get(0)));
        DialogSigWifi dialog = (DialogSigWifi) ShadowDialog.getLatestDialog();
        MarkerView marker = (MarkerView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String name = ((TextView) marker.getChildAt(0)).getText().toString();
        assertTrue(name.equals("Library") || name.equals("Station"));
        assertTrue(((TextView) marker.getChildAt(1)).getText().toString().endsWith(" m"));
    }
}
