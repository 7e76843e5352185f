/*
 * Reads and writes typed values in one private SharedPreferences file named hiding_pref. Every
 * public method ignores its context argument and uses AppContext.getContext() instead, so
 * AppContext.init must run before any call.
 */
package braneno.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("hiding_pref", Context.MODE_PRIVATE);
    }

    /**
     * The third argument is returned when the key is absent.
     */
    public static String getString(Context context, String kStr, String vStr) {
        return getPrefs(AppContext.getContext()).getString(kStr, vStr);
    }

    public static int getInt(Context context, String kStr, int vInt) {
        return getPrefs(AppContext.getContext()).getInt(kStr, vInt);
    }

    public static long getLong(Context context, String kStr, long vLong) {
        return getPrefs(AppContext.getContext()).getLong(kStr, vLong);
    }

    public static boolean getBoolean(Context context, String kStr , boolean vBool) {
        Logger.logInfo("getBoolean" + kStr);
        return getPrefs(AppContext.getContext()).getBoolean(kStr, vBool);
    }

    public static void putString(Context context, String kStr, String vStr) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value even before the write finishes.
        getPrefs(AppContext.getContext()).edit().putString(kStr, vStr).apply();
    }

    public static void putInt(Context context, String kStr, int vInt) {
        getPrefs(AppContext.getContext()).edit().putInt(kStr, vInt).apply();
    }

    public static void putLong(Context context, String kStr, long vLong) {
        getPrefs(AppContext.getContext()).edit().putLong(kStr, vLong).apply();
    }

    public static void putBoolean(Context context, String kStr, boolean vBool) {
        Logger.logInfo("setBoolen" + kStr);
        getPrefs(AppContext.getContext()).edit().putBoolean(kStr, vBool).apply();
    }

}
