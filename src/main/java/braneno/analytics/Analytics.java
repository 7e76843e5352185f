/*
 * Forwards named analytics events, and activity resume and pause notices, to MobclickAgent. Event
 * calls use the context stored by init, so init must run before them.
 */
package braneno.analytics;

import android.content.Context;

import braneno.util.Logger;
import braneno.util.PrefsHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Analytics {
    private static Context mContext;
    public static void init(Context context,String apiKey){
        mContext = context;
    }

    public static void trackEvent(String eventName) {
        sendEvent(eventName);
    }

    public static void sendZoomEvent(String eventName, String label) {
        Logger.logInfo("sendZoomEvent");
    }

    /**
     * Sends at most once per UTC day of year for each event, tracked under a preference key that
     * ends with the event name. Example: stored 45, today 46, so the event goes out and 46 is
     * stored. The default 0 never matches a day of year, so the first call always sends.
     */
    public static void sendEventOncePerDay(String eventName) {
        int lastSendAnalyticsDay = PrefsHelper.getInt(mContext, "last_send_analytics_day" + eventName, 0);
        int day = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CHINA).get(Calendar.DAY_OF_YEAR);
        if (day != lastSendAnalyticsDay) {
            sendEvent(eventName);
            PrefsHelper.putInt(mContext, "last_send_analytics_day" + eventName, day);
        }
    }

    public static void sendEvent(String eventName){
        MobclickAgent.onEvent(mContext, eventName);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

}
