/* Stand-in for Umeng analytics: records sessions and events in Logcat. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void a(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
