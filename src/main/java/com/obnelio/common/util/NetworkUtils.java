/*
 * Stateless static helpers for the app and the Wi-Fi core: unit and screen conversions, a time
 * stamp, network and device lookups through DeviceUtils, and hex and text conversions. Each method
 * reads only its arguments, the Context's resources or package info, or the clock.
 */
package com.obnelio.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.norralor.tracking.sync.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Device, network, screen and text helpers of the app and the Wi-Fi core. */
public class NetworkUtils {

    public static int dpToPx(Context context, float dp) {
        // applyDimension returns a float that the cast truncates, unlike AppInfo.dpToPx, which
        // rounds; e.g. 26.9 px becomes 26 here.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimension by name; if it is not found, the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The time stamp stored with session records. */
    public static String getDateTime() {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }

    /** Decodes hex digits into the UTF-8 text they encode; text that is not hex comes back as it is. */
    public static String hexToString(String hex) {
        // Odd-length or non-hex input is returned unchanged. Otherwise each pair of digits becomes
        // one byte; e.g. "4869" gives 0x48, 0x69, which is "Hi".
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return hex;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += 2) {
            bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        try {
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return hex;
        }
    }

    public static String stringToHex(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : text.getBytes(charset)) {
                // Masking with 0xff turns a negative byte into 0..255, so each byte is exactly two
                // digits; e.g. byte −1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name returns the text unchanged instead of hex.
            return text;
        }
    }

    public static String getDeviceUid(Context context) {
        // The ID is the MD5 of the Android ID and MAC address joined together, so it changes if
        // either one changes.
        return DeviceUtils.md5(DeviceUtils.getAndroidId(context) + DeviceUtils.getMacAddress(context));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned if the package lookup fails.
            return "";
        }
    }
}
