/*
 * Sends each alarm broadcast to a handler by its action: the upload and download actions start
 * jobs through WifiTaskIntentService, and the service-start action starts WifiService. A null
 * intent or any other action does nothing.
 */
package com.obnelio.wifi.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnelio.common.util.Logger;
import com.obnelio.wifi.service.WifiService;
import com.obnelio.wifi.service.WifiTaskIntentService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("onReceive");
        if (intent != null) {
            String action = intent.getAction();
            Logger.info(AlarmReceiver.class.getSimpleName(), "onReceive:" + action);
            // The constant comes first in equals, so a null action simply matches nothing.
            if ("com.obnelio.wifi.service.action.UPLOAD_AP".equals(action)) {
                WifiTaskIntentService.startUploadAccessPoints(context);
            } else if ("com.obnelio.wifi.service.DOWNLOAD_SCANNED_AND_DB".equals(action)) {
                WifiTaskIntentService.startDownloadScannedAndDb(context);
            } else if ("com.obnelio.wifi.service.service.start".equals(action)) {
                context.startService(new Intent(context, WifiService.class));
            }
        }
    }
}
