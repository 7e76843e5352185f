/*
 * Calls ConnectivityChecker.checkByType directly against the stub servers. It maps each stub
 * network state to a check result and shows that the airport type logs in through its box.
 */
package com.obnelio.wifilib;

import static org.junit.Assert.assertEquals;

import com.obnelio.wifilib.ZoomyWifiConstant.APCheckResult;
import com.obnelio.wifilib.ZoomyWifiConstant.WifiType;
import com.obnelio.wifilib.wificore.ConnectivityChecker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    @Test
    public void probeAnswersMeanSuccessLoginOrFail() throws Exception {
        ConnectivityChecker checker = new ConnectivityChecker();
        // Open gives SUCCESS, captive gives LOGIN with or without the portal page, and down gives
        // FAIL. The stub state carries over from one assertion to the next.
        URL probe = new URL(checker.SUCCESS_URL);
        assertEquals(APCheckResult.SUCCESS, checker.checkByType(probe, WifiType.OPEN_WIFI));
        servers.stubs.network = "captive";
        assertEquals(APCheckResult.LOGIN, checker.checkByType(probe, WifiType.OPEN_WIFI));
        servers.stubs.portal = "page";
        assertEquals(APCheckResult.LOGIN, checker.checkByType(probe, WifiType.OPEN_WIFI));
        servers.stubs.network = "down";
        assertEquals(APCheckResult.FAIL, checker.checkByType(probe, WifiType.OPEN_WIFI));
    }

    @Test
    public void airportNetworkIsOpenedThroughItsBox() throws Exception {
        servers.stubs.network = "captive";
        ConnectivityChecker checker = new ConnectivityChecker();
        // For AIRPORT_WIFI a captive network still ends in SUCCESS, and the stub is back to open
        // afterwards.
        assertEquals(APCheckResult.SUCCESS, checker.checkByType(new URL(checker.SUCCESS_URL), WifiType.AIRPORT_WIFI));
        assertEquals("open", servers.stubs.network);
    }
}
