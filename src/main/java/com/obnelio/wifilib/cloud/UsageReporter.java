/*
 * A process-wide singleton, created lazily. report writes one WifiRecord through WifiRecordDao,
 * holding the uid, this app's package name, the current date-time as login time, the BSSID as the
 * mac and the SSID.
 */
package com.obnelio.wifilib.cloud;

import android.content.Context;

import com.obnelio.common.util.NetworkUtils;
import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.wifi.db.WifiRecordDao;

/** Opens the usage session of a verified connect to a free network; TrafficRecorder fills it in. */
public class UsageReporter {
    private static UsageReporter instance;
    private final Context context;

    private UsageReporter(Context context) {
        // Keeps the application context, so the singleton does not hold on to whatever context
        // first created it.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so concurrent first calls still create a single instance. Contexts passed in
     * later calls are ignored.
     */
    public static synchronized UsageReporter getInstance(Context context) {
        if (instance == null) {
            instance = new UsageReporter(context);
        }
        return instance;
    }

    public void report(int uid, String bssid, String ssid) {
        WifiRecord record = new WifiRecord();
        record.setUid(uid);
        record.setPackname(context.getPackageName());
        record.setLoginTime(NetworkUtils.getDateTime());
        record.setMac(bssid);
        record.setSsid(ssid);
        WifiRecordDao.getInstance(context).saveRecord(record);
    }
}
