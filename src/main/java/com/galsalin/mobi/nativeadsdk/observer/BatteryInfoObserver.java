package com.galsalin.mobi.nativeadsdk.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import braneno.util.Logger;

public class BatteryInfoObserver {
    private String tag = "BatteryInfoObserver";
    private BatteryReceiver batteryReceiver = new BatteryReceiver();
    private BatteryListener listener;
    private Context context;

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            Logger.logInfo("isCharging" + isCharging);
            if (! isCharging && listener != null) {
                listener.onBatteryChanged(-1,-1);
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                if (listener != null) {
                    listener.onBatteryChanged(level, scale);
                }
            }
        }
    }

    public BatteryInfoObserver(Context context, BatteryListener listener) {
        this.context = context;
        register(this.context);
        this.listener = listener;
    }

    public void stop() {
        context.unregisterReceiver(batteryReceiver);
        context =null;
        listener =null;
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    public interface BatteryListener {
        void onBatteryChanged(int level, int scale);
    }
}
