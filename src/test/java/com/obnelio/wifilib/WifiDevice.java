/*
 * Drives the platform Wi-Fi state through Robolectric shadows so tests can stage what the radio
 * sees. Each action first sets the shadow WifiManager's scan results or connection info. It then
 * sends the broadcast for that change, where there is one, and idles the main looper so receivers
 * have run before the method returns. A test calls inRange before connecting, and joined before
 * left.
 */
package com.obnelio.wifilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** The device's Wi-Fi radio as the tests play it: scan results, joining and leaving networks. */
public class WifiDevice {
    public final Application app = RuntimeEnvironment.getApplication();
    public final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        // Every result gets the same fixed 2412 MHz frequency; only the four arguments vary
        // between results.
        result.frequency = 2412;
        return result;
    }

    /** Wi-Fi on, with these networks in range, scanned by the app. */
    public WifiDevice inRange(ScanResult... results) {
        wifi.setWifiEnabled(true);
        // The results are copied into a new ArrayList, so the shadow gets a mutable list rather
        // than the fixed-size view that Arrays.asList returns.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
        ZoomyWifiFacade.getWifiManager().startScan();
        // Idling runs whatever the scan call queued on the main looper, so its results are handled
        // before inRange returns.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The radio has joined the network and reports it. */
    public void joined(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        // The SSID goes into the extra info wrapped in double quotes, as the platform reports
        // SSIDs; for example, FreeBox becomes "FreeBox".
        networkState(NetworkInfo.State.CONNECTED, "\"" + ssid + "\"");
    }

    /** The radio was refused by the network: an authentication error. */
    public void refused(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // The connection info also shows DISCONNECTED, so a read of the current state agrees with
        // the broadcast that follows.
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi).setConnectionInfo(info);
        // The cast picks the Parcelable overload of putExtra. SupplicantState is an enum, so it is
        // also Serializable, and without the cast the call would be ambiguous.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio has left the network. */
    public void left() {
        networkState(NetworkInfo.State.DISCONNECTED, null);
    }

    private void networkState(NetworkInfo.State state, String extraInfo) {
        // Any state other than CONNECTED maps to DetailedState.DISCONNECTED; only these two states
        // are used by the callers.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0,
                true, state);
        // left passes null here, so a disconnect broadcast carries no SSID.
        network.setExtraInfo(extraInfo);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
