/*
 * Pins down WifiHelper's rules with direct calls and fixed expected values. They cover quote
 * stripping, SSID and BSSID validity, the connected check on a WifiInfo, security and PSK type
 * from the capabilities text, password length, and the signal-to-level mapping.
 */
package com.obnelio.wifilib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.obnelio.wifilib.ZoomyWifiConstant.PskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    @Test
    public void ssidAndBssidRules() {
        assertEquals("home", WifiHelper.stripQuotes("\"home\""));
        // A lone quote character is returned unchanged rather than emptied.
        assertEquals("\"", WifiHelper.stripQuotes("\""));
        assertFalse(WifiHelper.isValidSsid("<unknown ssid>"));
        assertFalse(WifiHelper.isSameSsid("0x", "0x"));
        assertFalse(WifiHelper.isValidBssid("00:00:00:00:00:00"));

        WifiInfo info = ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setSSID("home");
        org.robolectric.Shadows.shadowOf(info).setBSSID("01:02:03:04:05:06");
        // An info with both an SSID and a BSSID set counts as connected.
        assertTrue(WifiHelper.isConnectedInfo(info));
    }

    @Test
    public void securityAndPasswordRules() {
        ScanResult scan = new ScanResult();
        scan.capabilities = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
        assertEquals(2, WifiHelper.securityType(scan));
        assertEquals(PskType.WPA_WPA2, WifiHelper.pskTypeOf(scan));
        scan.capabilities = "[WEP][ESS]";
        assertEquals(1, WifiHelper.securityType(scan));
        // For security 2 a seven-character password is rejected, while security 0 accepts even
        // null.
        assertFalse(WifiHelper.isPasswordValid(2, "1234567"));
        assertTrue(WifiHelper.isPasswordValid(0, null));
        // The mapping is checked at two points only: -100 dBm gives 1, and -70 dBm gives 67.
        assertEquals(1, WifiHelper.rssiToLevel(-100));
        assertEquals(67, WifiHelper.rssiToLevel(-70));
    }
}
