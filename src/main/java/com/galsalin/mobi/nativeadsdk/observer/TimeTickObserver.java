package com.galsalin.mobi.nativeadsdk.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeTickObserver {
    private TickReceiver timeTickReceiver = new TickReceiver();
    private TickListener listener;
    private Context context;

    private class TickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                if (listener != null) {
                    listener.onTimeTick();
                }
            }
        }
    }


    public TimeTickObserver(Context context, TickListener listener) {
        this.context = context;
        this.listener = listener;
        register(context);
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeTickReceiver, intentFilter);
    }

    public void stop() {
        context.unregisterReceiver(timeTickReceiver);
        listener = null;
        context = null;
    }

    public interface TickListener{
        void onTimeTick();
    }
}
