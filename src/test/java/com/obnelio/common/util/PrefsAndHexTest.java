package com.obnelio.common.util;

import static org.junit.Assert.assertEquals;

import com.obnelio.wifilib.bean.ApIdentityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndHexTest {

    @Test
    public void everyVariantSharesOneFile() {
        Prefs.putString4("Wifi_Share_Bssid", "01:02:03:04:05:06");
        assertEquals("01:02:03:04:05:06", Prefs.getString("Wifi_Share_Bssid", ""));
        Prefs.putInt3("uid", 7);
        assertEquals(7, Prefs.getInt("uid", 0));
        Prefs.putLong("time", 42L);
        assertEquals(42L, Prefs.getLong4("time", 0));
    }

    @Test
    public void ssidTravelsAsHex() {
        ApIdentityBean bean = new ApIdentityBean();
        bean.setSsid("Café Wi-Fi");
        assertEquals("Café Wi-Fi", bean.getSsid());
        assertEquals("436166c3a9", NetworkUtils.stringToHex("Café", "UTF-8"));
    }
}
