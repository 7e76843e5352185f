/*
 * Two static starters queue an intent tagged with an action. IntentService hands each intent to
 * onHandleIntent on its worker thread, one at a time. The upload action makes ApSyncManager resend
 * every pending change. The download action asks the Wi-Fi core, on the main thread, to fetch
 * passwords for the scanned access points. Any other action, or a null intent, does nothing.
 */
package com.obnelio.wifi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obnelio.common.util.ThreadUtils;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.cloud.ApSyncManager;

/** The password cloud's background work that the sync alarms start. */
public class WifiTaskIntentService extends IntentService {
    private static final String ACTION_UPLOAD_AP = "com.obnelio.wifi.service.action.UPLOAD_AP";
    private static final String ACTION_DOWNLOAD_SCANNED = "com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB";

    public WifiTaskIntentService() {
        super("WifiTaskIntentService");
    }

    /**
     * Each call queues a separate intent, so several calls made before the service runs lead to
     * several uploadFailedAps passes.
     */
    public static void startUploadAccessPoints(Context context) {
        context.startService(new Intent(context, WifiTaskIntentService.class).setAction(ACTION_UPLOAD_AP));
    }

    public static void startDownloadScannedAndDb(Context context) {
        context.startService(new Intent(context, WifiTaskIntentService.class).setAction(ACTION_DOWNLOAD_SCANNED));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to dispatch.
        if (intent == null) {
            return;
        }
        if (ACTION_UPLOAD_AP.equals(intent.getAction())) {
            // uploadFailedAps queues its own background work and returns at once, so this intent
            // is finished before the upload itself completes.
            new ApSyncManager(this).uploadFailedAps();
        } else if (ACTION_DOWNLOAD_SCANNED.equals(intent.getAction())) {
            // The Wi-Fi core reports to its listeners from the main thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ZoomyWifiFacade.getWifiManager().downloadPasswordForScanAp();
                }
            });
        }
    }
}
