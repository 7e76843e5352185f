/*
 * Builds the library's two controls from one client. LocationControl only forwards start to the
 * LocationProvider it wraps. GeocodingControl turns a Location into addresses on a new worker
 * thread, then posts the answer to the main looper. The client keeps just the application context,
 * which the Geocoder needs, and both with and Builder.build end in the private constructor.
 */
package com.zm.locationlib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zm.locationlib.location.providers.LocationProvider;

import java.util.List;
import java.util.Locale;

/** Entry to the location library: location updates through a provider, and reverse geocoding. */
public class LocationClient {
    private final Context context;

    private LocationClient(Context context) {
        // Storing the application context rather than the one passed in keeps the client from
        // holding an Activity or Service alive; a null context throws here.
        this.context = context.getApplicationContext();
    }

    public static LocationClient with(Context context) {
        return new Builder(context).build();
    }

    /**
     * Each call wraps the provider in a new control, and nothing starts until start is called.
     */
    public LocationControl location(LocationProvider provider) {
        return new LocationControl(provider);
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LocationClient build() {
            return new LocationClient(context);
        }
    }

    public static class LocationControl {
        private final LocationProvider provider;

        LocationControl(LocationProvider provider) {
            this.provider = provider;
        }

        public void start(LocationUpdateListener listener) {
            provider.start(listener);
        }
    }

    /**
     * Inner, not static, so reverse can read the enclosing client's context.
     */
    public class GeocodingControl {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Resolves the address off the main thread and answers on it. */
        public void reverse(final Location location, final AddressResolveListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from the Geocoder, such as an IOException when no geocoding
                    // service answers, leaves found null, and the listener then hears
                    // onAddressResolveFail. An empty list is not null, so it goes to
                    // onAddressResolved.
                    List<Address> found = null;
                    try {
                        found = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (Exception e) {
                        found = null;
                    }
                    final List<Address> addresses = found;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (addresses == null) {
                                listener.onAddressResolveFail();
                            } else {
                                listener.onAddressResolved(location, addresses);
                            }
                        }
                    });
                }
            }, "reverse-geocoding").start();
        }
    }
}
