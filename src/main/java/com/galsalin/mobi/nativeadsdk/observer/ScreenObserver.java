package com.galsalin.mobi.nativeadsdk.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import braneno.util.Logger;

public class ScreenObserver {
    private static String tag = "ScreenObserver";
    private ScreenReceiver screenReceiver;
    private ScreenListener listener;

    private Context context;

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Logger.logInfo("SCREEN_ON");
                if (listener != null) {
                    listener.onScreenOn();
                }

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.logInfo("SCREEN_OFF");
                if(listener != null) {
                    listener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Logger.logInfo("USER_PRESENT");
                if (listener != null) {
                    listener.onUserPresent();
                }
            }
        }
    }

    public ScreenObserver(Context context, ScreenListener listener) {
        this.context = context;
        screenReceiver = new ScreenReceiver();
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.context.registerReceiver(screenReceiver, filter);
    }

    public void stop() {
        context.unregisterReceiver(screenReceiver);
        listener = null;
        context = null;
    }

    public interface ScreenListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }

}
