/*
 * Static helpers the ad code calls for device and app facts. Several forward to DeviceUtils,
 * others read Build fields, display metrics or the package manager, and two fire intents. No state
 * is kept: each call reads its answer fresh from the Context it is given, or from AppContext for
 * the advertising ID.
 */
package braneno.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.norralor.tracking.sync.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/** Device and app facts the ad SDK reads. */
public class AppInfo {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }

    public static String getVersionCode(Context context) {
        return DeviceUtils.getAppVersionCode(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static void sendBroadcast(Context context, String action) {
        // setPackage keeps the broadcast inside this app's own package, so receivers of other apps
        // do not get it.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    public static boolean isFacebookInstalled(Context context) {
        return DeviceUtils.isFacebookInstalled(context);
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return DeviceUtils.isGooglePlayInstalled(context);
    }

    /** A config interval in seconds, in milliseconds. */
    public static long toIntervalMillis(long seconds) {
        // For example, a timeInterval of 30 gives 30000.
        return seconds * 1000L;
    }

    /** Today's date, the one form every daily gate stores and compares. */
    public static String getTodayDate() {
        // Locale.US keeps the digits ASCII whatever the device language, so the same day always
        // gives the same string.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 10 dp at density 2.625
        // is 26.25, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in dp. */
    public static int getScreenWidth(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast drops the fraction; e.g. 1080 px at density 2.625 is 411.4 dp, which becomes
        // 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    /** Blocks on Play services: call it off the main thread. */
    public static String getAdvertisingId() {
        return DeviceUtils.getAdvertisingId(AppContext.getContext());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static HashSet<String> getInstalledPackages(Context context) {
        HashSet<String> packages = new HashSet<>();
        // Flags 0 asks only for basic package info; the set keeps each package name once.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as the application context, start the browser
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
