/*
 * Exercises three parts of the location library against Robolectric's shadow LocationManager and
 * shared preferences. The first test reads back the current fix through LocationHelper, the second
 * checks availability, and the third stores a detected activity per user. Each test sets the
 * platform state first and then queries the library.
 */
package com.zm.locationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.DetectedActivity;
import com.zm.locationlib.activity.ActivityPreferences;
import com.zm.locationlib.location.check.LocationChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void deviceFixIsTheCurrentLocation() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling lets the simulated fix reach listeners on the main looper before LocationHelper
        // is asked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(52.52, LocationHelper.getInstance().getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void locationIsAvailableWhileAProviderIsOn() {
        // GPS stays off throughout, so the result follows the network provider alone: on gives
        // true, off gives false.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(LocationChecker.getInstance(app).isAvailable());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(LocationChecker.getInstance(app).isAvailable());
    }

    @Test
    public void detectedActivityIsSavedPerUser() {
        SharedPreferences preferences = app.getSharedPreferences("activity", Context.MODE_PRIVATE);
        new ActivityPreferences(preferences).saveActivity("ann", new DetectedActivity(3, 80));
        // The key joins the canonical class name, .KEY_, the user name and _CONFIDENCE. The stored
        // value should be the activity's confidence of 80, and 0 is read back if nothing was
        // written.
        assertEquals(80, preferences.getInt(ActivityPreferences.class.getCanonicalName() + ".KEY_ann_CONFIDENCE", 0));
    }
}
