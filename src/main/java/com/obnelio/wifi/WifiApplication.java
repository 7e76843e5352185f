/*
 * On process start this initializes the shared app context, analytics, location tracking, tracking
 * alarms, the ad manager and the Wi-Fi core with its sync alarms, then starts two background
 * services. Location reaches the Wi-Fi core only through the provider set at the end, which reads
 * LocationHelper's current fix each time it is asked. AppContext.init runs before the other
 * libraries start.
 */
package com.obnelio.wifi;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.galsalin.mobi.nativeadsdk.component.BackService;
import com.norralor.tracking.EventSender;
import com.obnelio.wifi.manager.AlarmScheduler;
import com.obnelio.wifi.service.WifiService;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.listener.LocationProvider;
import com.zm.locationlib.LocationHelper;

import braneno.analytics.Analytics;
import braneno.util.AppContext;

import hybrid.AdManager;
import hybrid.LogListener;

/** Sets every part of the app going. */
public class WifiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        Analytics.init(this, null);
        LocationHelper.getInstance().startLocating();
        EventSender.scheduleAlarms(this);
        // Each log line from the ad manager is forwarded as a tracking event, with this
        // application as the context.
        AdManager.init(this, new LogListener() {
            @Override
            public void log(String msg) {
                EventSender.sendEvent(WifiApplication.this, msg);
            }
        });
        ZoomyWifiFacade.initialize(this, null);
        AlarmScheduler.scheduleAllAlarms(this);
        startService(new Intent(this, BackService.class));
        startService(new Intent(this, WifiService.class));
        // The provider is queried on demand, so the Wi-Fi core always gets LocationHelper's latest
        // fix rather than a value copied here. Locating was already started at the top of this
        // method.
        ZoomyWifiFacade.setLocationSource(new LocationProvider() {
            @Override
            public Location getLocation() {
                return LocationHelper.getInstance().getLocation();
            }
        });
    }
}
