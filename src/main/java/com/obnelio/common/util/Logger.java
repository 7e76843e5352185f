package com.obnelio.common.util;

import android.util.Log;

/**
 * Logcat writer shared by the app and its libraries. With one argument the message goes under the
 * default tag; with more, the first is a tag when the rest is one message, or a format otherwise.
 */
public class Logger {
    private static final String TAG = "wifi";

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tagOrFormat, Object... args) {
        Log.i(tagOf(tagOrFormat, args), messageOf(tagOrFormat, args));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tagOrFormat, Object... args) {
        Log.d(tagOf(tagOrFormat, args), messageOf(tagOrFormat, args));
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, "", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(String tagOrFormat, Object... args) {
        Log.e(tagOf(tagOrFormat, args), messageOf(tagOrFormat, args));
    }

    private static boolean isTagged(String tagOrFormat, Object[] args) {
        return args.length == 1 && !tagOrFormat.contains("%");
    }

    private static String tagOf(String tagOrFormat, Object[] args) {
        return isTagged(tagOrFormat, args) ? tagOrFormat : TAG;
    }

    private static String messageOf(String tagOrFormat, Object[] args) {
        if (isTagged(tagOrFormat, args)) {
            return String.valueOf(args[0]);
        }
        try {
            return String.format(tagOrFormat, args);
        } catch (RuntimeException e) {
            return tagOrFormat;
        }
    }
}
