/*
 * Static entry point that serves ads by placement. init stores the application context and an
 * optional log listener, creates the config loader and ad loader on demand, and starts a repeating
 * alarm for the config update service. loadAd and loadNativeAdView forward to the loader only when
 * it exists and reports the placement open; otherwise a non-null listener gets error 1005.
 * updateConfig reloads the config and hands the new bean to the loader. init must run first,
 * because every path uses appContext and the load methods need adLoader already built.
 */
package hybrid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import braneno.config.ConfigLoader;
import braneno.config.UpdateConfigIntentService;
import braneno.util.Logger;

import hybrid.api.AdLoadListener;
import hybrid.api.AdViewListener;
import hybrid.api.PlacementKey;
import hybrid.cache.AdLoader;
import hybrid.config.HybridConfig;

public class AdManager {
    /**
     * Created on the first getConfig call, with the context that init stored; getLoader and
     * updateConfig both read it.
     */
    private static volatile ConfigLoader config;
    private static AdLoader adLoader;

    private static Context appContext;
    private static LogListener logger;

    /**
     * A null context or listener keeps the earlier value, so a repeat call cannot clear either
     * one.
     */
    public static synchronized void init(Context context, LogListener listener) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        if (listener != null) {
            logger = listener;
        }

        getConfig();
        getLoader();
        scheduleConfigUpdate();
    }

    public static ConfigLoader getConfig() {
        if (config == null) {
            config = new ConfigLoader<>(appContext,
                    "500_300",
                    new HybridConfig());
        }
        return config;
    }

    public static void log(String msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }

    /**
     * Loads native ad for placement.
     */
    public static void loadAd(PlacementKey placementKey,
            AdLoadListener adLoadListener) {
        // adLoader is read directly instead of through getLoader, so any request made before init
        // fails with 1005.
        if (adLoader != null && adLoader.shouldDelegateRequest(placementKey)) {
            getLoader().loadAd(appContext, adLoadListener, placementKey, 0);
        } else {
            if (adLoadListener != null) {
                // no ad provider for this placement
                adLoadListener.onError(1005);
            }
        }
    }

    /**
     * Loads native ad as ad view for placement.
     */
    public static void loadNativeAdView(PlacementKey placementKey,
            AdViewListener listener) {
        Logger.logInfo("loadNativeAdView");
        if (adLoader != null && adLoader.shouldDelegateRequest(placementKey)) {
            Logger.logInfo("shouldDelegateRequest");
            getLoader().loadAdView(appContext, listener, placementKey, 0);
        } else {
            if (listener != null) {
                // no ad provider for this placement
                listener.onError(1005);
            }
        }
    }

    /**
     * Schedules the config update service every 30 minutes.
     */
    private static void scheduleConfigUpdate() {
        Intent i = new Intent(appContext,
                UpdateConfigIntentService.class);
        // Request code 1234 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
        // so each new alarm replaces the earlier one instead of adding another.
        PendingIntent pendingIntent = PendingIntent
                .getService(appContext, 1234, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) (appContext.getSystemService(
                        Context.ALARM_SERVICE));
        // RTC_WAKEUP at the current time fires at once and then about every half hour, waking the
        // device when needed.
        alarmManager
                .setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        AlarmManager.INTERVAL_HALF_HOUR,
                        pendingIntent);
    }

    public static AdLoader getLoader() {
        if (adLoader == null) {
            adLoader = new AdLoader(getConfig().getConfig(), appContext);
        }
        return adLoader;
    }

    /**
     * Loads ad config.
     */
    public static void updateConfig() {
        Logger.logInfo("update config");
        getConfig().load();
        // The loader keeps its own reference to the config bean, so the reloaded bean has to be
        // pushed into it here.
        getLoader().setConfig(getConfig().getConfig());
    }

    public static void updateAdSource() {
        Logger.logInfo("update ad source");
    }
}
