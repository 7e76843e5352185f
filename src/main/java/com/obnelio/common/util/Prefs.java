package com.obnelio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import braneno.util.AppContext;

/**
 * The app's one preferences file. The numbered variants are other names for the same calls: a
 * key written through one is read through any other.
 */
public class Prefs {
    private static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences("wifi_pref", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static String getString4(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void putString4(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt3(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static void putInt3(String key, int value) {
        putInt(key, value);
    }

    public static long getLong4(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void putLong4(String key, long value) {
        putLong(key, value);
    }
}
