/*
 * Static entry point holding one ZoomyWifiManager. initialize builds it from the application
 * context, schedules the upload alarm and stores a non-empty app token in preferences. If
 * initialize has not run, getWifiManager creates the manager lazily from AppContext.
 */
package com.obnelio.wifilib;

import android.content.Context;
import android.text.TextUtils;

import braneno.util.AppContext;
import com.obnelio.common.util.Prefs;
import com.obnelio.wifilib.listener.LocationProvider;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

public class ZoomyWifiFacade {
	private static ZoomyWifiManager wifiManager;

	public static void initialize(Context context, String appToken) {
		// Takes the application context, so the stored manager does not hold on to the passed
		// activity or service.
		wifiManager = ZoomyWifiManager.getInstance(context.getApplicationContext());
		AlarmService.scheduleAlarm(context);
		// A null or empty token leaves any previously stored token in place.
		if (!TextUtils.isEmpty(appToken)) {
			Prefs.putString(ZoomyWifiConstant.Keys.appToken, appToken);
		}
	}

	public static ZoomyWifiManager getWifiManager() {
		if (wifiManager == null) {
			wifiManager = ZoomyWifiManager.getInstance(AppContext.getContext());
		}
		return wifiManager;
	}

	public static void setLocationSource(LocationProvider locationSource) {
		LocationHolder.setLocationSource(locationSource);
	}
}
