/*
 * Stand-in for Umeng analytics: records sessions and events in Logcat, an event under the package
 * of the context it comes with; an event without a context is dropped.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        if (context == null) {
            Log.e(TAG, "no context, event dropped: " + eventId);
            return;
        }
        Log.i(TAG, context.getPackageName() + " event " + eventId);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
