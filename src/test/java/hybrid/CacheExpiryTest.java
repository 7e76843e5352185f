/*
 * Checks the time limits and bounds of the ad caches. Admob views are timed against the stamp they
 * were cached with. The ring buffer is checked against its adds and polls. The pubnative store is
 * timed against the last success time kept in preferences, which the test backdates instead of
 * waiting.
 */
package hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import braneno.util.PrefsHelper;

import hybrid.api.AdViewListener;
import hybrid.cache.RingBuffer;
import hybrid.modules.admob.AdViewCache;
import hybrid.modules.admob.CachedAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class CacheExpiryTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    @Test
    public void admobViewIsKeptFortyFiveMinutes() {
        View view = new View(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // 45 minutes is 2,700,000 ms. A view stamped 2,690,000 ms ago (44 min 50 s) is still
        // returned, while one stamped 2,710,000 ms ago (45 min 10 s) comes back null. Separate
        // placements keep the two entries apart.
        AdViewCache.getInstance().cacheAdView(HybridAdPlacement.clean_ad, new CachedAdView(view, now - 2690000L));
        assertNotNull(AdViewCache.getInstance().getCachedAdView(HybridAdPlacement.clean_ad));
        AdViewCache.getInstance().cacheAdView(HybridAdPlacement.battery_ad, new CachedAdView(view, now - 2710000L));
        assertNull(AdViewCache.getInstance().getCachedAdView(HybridAdPlacement.battery_ad));
    }

    @Test
    public void ringBufferHoldsOnlyItsLiveElements() {
        RingBuffer<String> buffer = new RingBuffer<>(3);
        // An empty buffer reports no null element.
        assertFalse(buffer.contains(null));
        buffer.add("a");
        buffer.add("b");
        // poll removes the oldest element, a, and leaves b.
        buffer.poll();
        assertFalse(buffer.contains("a"));
        assertTrue(buffer.contains("b"));
    }

    private int adRequests() {
        int requests = 0;
        // Counts received posts whose path contains promotions.
        for (String[] post : servers.stubs.received) {
            requests += post[0].contains("promotions") ? 1 : 0;
        }
        return requests;
    }

    @Test
    public void pubnativeStoreIsAskedAgainAfterFifteenMinutes() throws Exception {
        AdManagerTest.useConfig("'clean_ad':{'open_status':true,'num':1,'flows':[{'key':'pubnative','type':'pubnative'}]}");
        final int[] loaded = new int[1];
        AdViewListener listener = new AdViewListener() {
            @Override
            public void onLoaded(AdWrapper ad) {
                loaded[0]++;
            }

            @Override
            public void onError(int errorCode) {
            }
        };
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, listener);
        StubServersRule.await(() -> loaded[0] == 1);
        // Backdating the last success by 16 minutes (960,000 ms) puts it past the 15-minute mark.
        // The next load must therefore ask the store again, giving two requests in all instead of
        // one.
        PrefsHelper.putLong(RuntimeEnvironment.getApplication(), "last_pubnative_load_success_time",
                System.currentTimeMillis() - 16 * 60 * 1000L);
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, listener);
        StubServersRule.await(() -> loaded[0] == 2);
        assertEquals(2, adRequests());
    }
}
