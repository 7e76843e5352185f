/*
 * Repeats Wi-Fi scan requests on this handler's looper, using message 0. startScan swaps any
 * pending run for an immediate one, and stopScan cancels it. Each run reschedules itself after 10
 * s in the foreground or 100 s otherwise.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public class ScanRetryHandler extends Handler {

    private boolean foreground = false;
    private int failCount = 0;
    private WifiManager wifiManager = null;


    public ScanRetryHandler(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }


    void startScan() {
        removeMessages(0);
        sendEmptyMessage(0);
    }

    void stopScan() {
        failCount = 0;
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message message) {
        int delay;
        boolean result = wifiManager.startScan();
        if (result) {
            failCount = 0;
        } else {
            failCount += 1;
            // Three refused scans in a row end the loop without rescheduling; only startScan
            // restarts it.
            if (failCount >= 3) {
                failCount = 0;
                return;
            }
        }
        if (!foreground) {
            delay = 100000; // 每100秒扫描一次wifi
        } else {
            delay = 10000; // 每10秒扫描一次wifi
        }
        sendEmptyMessageDelayed(0, delay);
    }
}
