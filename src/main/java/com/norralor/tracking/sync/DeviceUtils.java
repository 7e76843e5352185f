/*
 * Gathers device, package and network facts for tracking payloads and wraps a private preferences
 * file named "tracking_pref". Most lookups catch failures and fall back to "" or a default value.
 * The user agent is captured asynchronously on the main thread by cacheUserAgent, then served from
 * a static field and stored under the preferences key "user_agent".
 */
package com.norralor.tracking.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceUtils {

  /**
   * Set only by the runnable that cacheUserAgent posts, and stays empty until that runnable has
   * run.
   */
  static String cachedUserAgent = "";

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, which the next line treats as
    // unavailable.
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  public static String getAppVersionCode(Context context) {
    // If the package lookup fails, this stays 0 and the method returns "0".
    int versionCode = 0;
    try {
      versionCode =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // ignore
    }
    return String.valueOf(versionCode);
  }

  /**
   * MD5 hash as hex; bytes are not zero-padded.
   */
  public static String md5(String str) {
    String ret = "";
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(str.getBytes());
      byte[] bytes = md.digest();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
        // For example, byte 0x0A appends "a" rather than "0a", so the result can be shorter than
        // 32 characters.
        sb.append(Integer.toHexString(0xFF & bytes[i]));
      }
      ret = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Returns null for null or empty input and for any failure. Otherwise the result is always 40
   * lowercase hex characters, because each of the 20 digest bytes emits two digits.
   */
  public static String sha1(String str) {
    if (str == null || str.length() == 0) {
      return null;
    }
    char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
        'f' };
    try {
      MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
      mdTemp.update(str.getBytes("UTF-8"));

      byte[] md = mdTemp.digest();
      int j = md.length;
      char buf[] = new char[j * 2];
      int k = 0;
      for (int i = 0; i < j; i++) {
        byte byte0 = md[i];
        // Shift binds tighter than &, so the byte is widened with its sign, shifted, and masked to
        // its high nibble. For byte 0xA5, the indexes are 10 and 5, which gives "a5".
        buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
        buf[k++] = hexDigits[byte0 & 0xf];
      }
      return new String(buf);
    } catch (Exception e) {
      return null;
    }
  }

  public static String getSubscriberId(Context context) {
    String id = "";
    try {
      TelephonyManager mTelephonyMgr =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      id = mTelephonyMgr.getSubscriberId();
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    // A null from the platform becomes "" here. getDeviceId, getSimOperator and getMacAddress do
    // not do this and pass through whatever the platform returns.
    return id != null ? id : "";
  }

  public static String getDeviceId(Context context) {
    String value = "";
    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // A missing permission raises a SecurityException, which is caught, leaving the "" fallback.
      value = telephonyManager.getDeviceId();
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    return value;
  }

  public static String getSimOperator(Context context) {
    String value = "";
    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      value = telephonyManager.getSimOperator();
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    return value;
  }

  public static String getAndroidId(Context context) {
    String value = "";
    try {
      value =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Reads only the static field and never the stored "user_agent" preference, so it returns ""
   * until cacheUserAgent's runnable has finished.
   */
  public static String getCachedUserAgent() {
    if (!TextUtils.isEmpty(cachedUserAgent)) {
      return cachedUserAgent;
    } else {
      return "";
    }
  }

  public static String getTimestamp() {
    // Formats the current time in the device's default time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
    return formatter.format(new Date(System.currentTimeMillis()));
  }

  public static String getInstallDate(Context context) {
    try {
      long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
      return new SimpleDateFormat("yyy-MM-dd HH:mm:ss").format(new Date(installed));
    } catch (PackageManager.NameNotFoundException e) {
      // If the package lookup fails, the current time is returned in the same format as the
      // install time.
      return getTimestamp();
    }
  }

  // ========= other spref api
  private static SharedPreferences getPrefs(Context context) {
    // Every get and put helper below shares this private file. Puts use apply, so the in-memory
    // value changes at once and the disk write happens in the background.
    return context.getSharedPreferences("tracking_pref", Context.MODE_PRIVATE);
  }

  public static String getString(Context context, String key, String defValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getString(key, defValue);
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences prefs = getPrefs(context);
    prefs.edit().putString(key, value).apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getBoolean(key, defValue);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences prefs = getPrefs(context);
    prefs.edit().putBoolean(key, value).apply();
  }

  public static long getLong(Context context, String key, long defValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getLong(key, defValue);
  }

  public static void putLong(Context context, String key, long value) {
    SharedPreferences prefs = getPrefs(context);
    prefs.edit().putLong(key, value).apply();
  }

  // =========

  public static String getAdvertisingId(Context context) {
    try {
      // The Play services call blocks on I/O and throws IllegalStateException on the main thread.
      // That exception is not caught here, so callers must run this on a background thread.
      return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    } catch (GooglePlayServicesRepairableException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String getMacAddress(Context context) {
    String macAddress = "";
    try {
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      macAddress = wifiInfo.getMacAddress();
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
    return macAddress;
  }

  public static void cacheUserAgent(final Context context) {
    // A WebView must be created on the main thread, so the work is posted to the main looper. This
    // method returns before the user agent is stored.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        WebView webView = new WebView(context);
        webView.layout(0, 0, 0, 0);
        String userAgent = webView.getSettings().getUserAgentString();
        cachedUserAgent = userAgent;
        // Also persists the value so it survives restarts, although getCachedUserAgent reads only
        // the static field.
        putString(context, "user_agent", userAgent);
      }
    });
  }

  public static boolean isFacebookInstalled(Context context) {
    return isPackageInstalled(context, "com.facebook.katana");
  }

  public static boolean isGooglePlayInstalled(Context context) {
    // True if either of the two store package names is installed.
    return isPackageInstalled(context, "com.google.market") || isPackageInstalled(context,
        "com.android.vending");
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    if (TextUtils.isEmpty(packageName)) return false;
    try {
      // Scans the whole installed-package list instead of looking up one name. Any exception
      // during the scan returns false.
      List<PackageInfo> pkgList =
          context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);

      for (PackageInfo pi : pkgList) {
        if (packageName.equals(pi.packageName)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }
}
