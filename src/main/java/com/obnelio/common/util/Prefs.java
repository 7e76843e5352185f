/*
 * Static typed getters and setters over one private SharedPreferences file named "wifi_pref".
 * Every call looks the file up through AppContext, so AppContext must have a context before the
 * first use.
 */
package com.obnelio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import braneno.util.AppContext;

/** The app's one preferences file. */
public class Prefs {
    private static SharedPreferences getPrefs() {
        // Android keeps one SharedPreferences instance per file name, so repeated lookups share
        // the same in-memory values.
        return AppContext.getContext().getSharedPreferences("wifi_pref", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply saves to disk in the background; a read right after it already sees the new value
        // in memory.
        getPrefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }
}
