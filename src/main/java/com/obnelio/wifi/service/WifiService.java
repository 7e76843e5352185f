package com.obnelio.wifi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnelio.wifi.manager.AlarmScheduler;
import com.obnelio.wifilib.ZoomyWifiFacade;

/** Keeps the Wi-Fi core and the sync alarms going while the app is in the background. */
public class WifiService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ZoomyWifiFacade.getWifiManager();
        AlarmScheduler.scheduleAllAlarms(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
