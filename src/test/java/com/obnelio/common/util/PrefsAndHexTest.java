/*
 * Checks that ApIdentityBean returns the SSID it was given, accented letter included, and that
 * NetworkUtils.stringToHex turns a non-ASCII string into fixed hex for UTF-8.
 */
package com.obnelio.common.util;

import static org.junit.Assert.assertEquals;

import com.obnelio.wifilib.bean.ApIdentityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndHexTest {

    @Test
    public void ssidTravelsAsHex() {
        ApIdentityBean bean = new ApIdentityBean();
        bean.setSsid("Café Wi-Fi");
        assertEquals("Café Wi-Fi", bean.getSsid());
        assertEquals("436166c3a9", NetworkUtils.stringToHex("Café", "UTF-8"));
    }
}
