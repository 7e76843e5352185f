/*
 * Plays one session on an open network from scan to report. The radio is put in range, the app
 * connects with no password, and the radio joins and later leaves. The stored session is then
 * checked, and an alarm run sends it to the stub server's report path and empties the store. Order
 * matters: the row appears only after the join, and it gains a logout time only after the leave.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnelio.wifi.db.WifiRecord;
import com.obnelio.wifi.db.WifiRecordDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class UsageSessionTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    @Test
    public void freeNetworkSessionIsRecordedClosedAndReported() throws Exception {
        WifiDevice device = new WifiDevice().inRange(WifiDevice.scan("FreeBox", "c8:d0:19:00:00:01", "[ESS]", -50));
        // A device that has moved 3 GB since boot.
        ShadowTrafficStats.setTotalRxBytes(2_000_000_000);
        ShadowTrafficStats.setTotalTxBytes(1_000_000_000);
        assertTrue(ZoomyWifiFacade.getWifiManager().connectByPassword("FreeBox", "c8:d0:19:00:00:01", 0, null));
        device.joined("FreeBox", "c8:d0:19:00:00:01");

        final WifiRecordDao records = WifiRecordDao.getInstance(device.app);
        // Waits until the join broadcast has produced a stored row.
        StubServersRule.await(() -> records.loadAll() != null);
        device.left();
        WifiRecord session = records.loadAll().get(0);
        assertEquals("FreeBox", session.getSsid());
        assertNotNull(session.getLoginTime());
        assertNotNull(session.getLogoutTime());
        assertEquals(3_000_000_000L, session.getLoginData());
        assertEquals(3_000_000_000L, session.getExitData());

        Robolectric.buildIntentService(AlarmService.class).handleIntent();
        List<String[]> received = servers.stubs.received;
        // Each received entry holds the request path first and a text naming the SSID second.
        assertEquals("/wifi/report", received.get(0)[0]);
        assertTrue(received.get(0)[1].contains("FreeBox"));
        assertNull(records.loadAll());
    }
}
