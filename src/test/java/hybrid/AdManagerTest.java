/*
 * Tests how AdManager loads placements through configured waterfalls against the stub servers.
 * useConfig writes a config into preferences and reloads it. load asks for a native ad view and
 * waits for the first callback. The results list holds either the AdWrapper from onLoaded or the
 * boxed error code from onError. Tests without a useConfig call run on the shipped config. The
 * flows of a placement are tried in order, and a later flow serves the ad when earlier ones fail,
 * as the waterfall test traces.
 */
package hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import braneno.util.PrefsHelper;

import com.galsalin.mobi.nativeadsdk.modules.nativead.NativeAdView;
import com.google.android.gms.ads.AdView;

import hybrid.ad.CleanAdView;
import hybrid.api.AdLoadListener;
import hybrid.api.AdViewListener;
import hybrid.api.PlacementKey;
import hybrid.cache.AdCache;
import hybrid.cache.AdLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");

    /**
     * JUnit makes a fresh instance for each test method, so results starts empty in each test, and
     * load clears it before every request.
     */
    private final List<Object> results = new ArrayList<>();
    private final AdViewListener views = new AdViewListener() {
        @Override
        public void onLoaded(AdWrapper ad) {
            results.add(ad);
        }

        @Override
        public void onError(int errorCode) {
            results.add(errorCode);
        }
    };

    /** The config the SDK would have stored after an update, with these placements. */
    static void useConfig(String placements) {
        // Single quotes in the argument become double quotes, so 'clean_ad':{'num':1} turns into
        // "clean_ad":{"num":1} inside {"version":5,"adconfig":{...}}. updateConfig then makes the
        // saved text take effect.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "500_300",
                "{\"version\":5,\"adconfig\":{" + placements.replace('\'', '"') + "}}");
        AdManager.updateConfig();
    }

    private AdWrapper load(PlacementKey placement) throws Exception {
        results.clear();
        AdManager.loadNativeAdView(placement, views);
        StubServersRule.await(() -> !results.isEmpty());
        // The first callback decides: a wrapper is returned as is, and an error code gives null.
        return results.get(0) instanceof AdWrapper ? (AdWrapper) results.get(0) : null;
    }

    private AdWrapper loadCleanAd() throws Exception {
        return load(HybridAdPlacement.clean_ad);
    }

    private static String title(AdWrapper ad) {
        // Finds the title text view by the native SDK's resource id, so it works for any wrapper
        // whose view contains that id.
        return ((TextView) ad.getView().findViewById(com.galsalin.mobi.nativeadsdk.R.id.title)).getText().toString();
    }

    @Test
    public void shippedConfigServesTheCleanPlacementFromFacebook() throws Exception {
        // No useConfig call here, so the shipped config serves the clean placement as a
        // CleanAdView.
        AdWrapper ad = loadCleanAd();
        assertTrue(ad.getView() instanceof CleanAdView);
        assertEquals("Ad 0 of fb-clean", title(ad));
    }

    @Test
    public void shippedConfigServesTheToolsCardFromFacebook() throws Exception {
        AdWrapper ad = load(HybridAdPlacement.tools_ad);
        assertTrue(ad.getView() instanceof NativeAdView);
        assertEquals("Ad 0 of fb-tools", title(ad));

    }

    @Test
    public void adEventsReachAnalyticsWithTheAppsContext() throws Exception {
        loadCleanAd();
        List<String> logged = new ArrayList<>();
        // Collects messages logged under the MobclickAgent tag, so the test can look for the
        // load-success event prefixed with the app's package name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains(RuntimeEnvironment.getApplication().getPackageName() + " event Load_Facebook_Ad_Success"));
    }

    @Test
    public void waterfallMovesToTheNextFlowUntilNoneIsLeft() throws Exception {
        // The native and admob flows have empty keys and are expected to fail, so the pubnative
        // flow serves the ad titled Wi-Fi Speed Meter.
        useConfig("'clean_ad':{'open_status':true,'num':1,'flows':[{'key':'','type':'native'},"
                + "{'key':'','type':'admob'},{'key':'pubnative','type':'pubnative'}]}");
        assertEquals("Wi-Fi Speed Meter", title(loadCleanAd()));
        // The tools placement is configured under the key toolsAd_ad, and again the keyless native
        // flow gives way to pubnative.
        useConfig("'toolsAd_ad':{'open_status':true,'num':1,'flows':[{'key':'','type':'native'},"
                + "{'key':'pubnative','type':'pubnative'}]}");
        assertEquals("Wi-Fi Speed Meter", title(load(HybridAdPlacement.tools_ad)));

        // Here the admob flow has the key unit-7 and serves an AdView after the keyless native
        // flow.
        useConfig("'battery_ad':{'open_status':true,'num':1,'flows':[{'key':'','type':'native'},"
                + "{'key':'unit-7','type':'admob'}]}");
        assertTrue(load(HybridAdPlacement.battery_ad).getView() instanceof AdView);

        // With one keyless flow nothing is left, and the listener gets error 1002. The int is
        // boxed to Integer when added to results, so it equals the boxed literal in the assertion.
        useConfig("'floating_ad':{'open_status':true,'num':1,'flows':[{'key':'','type':'native'}]}");
        load(HybridAdPlacement.floating_ad);
        assertEquals(1002, results.get(0));
    }

    @Test
    public void closedOrUnknownPlacementIsNotServed() throws Exception {
        useConfig("'battery_ad':{'open_status':false,'flows':[{'key':'fb-b','type':'native'}]}");
        // No await precedes the checks, so both errors must arrive during these calls. battery_ad
        // is closed by open_status false and icon_ad is absent from the config; both give 1005.
        AdManager.loadNativeAdView(HybridAdPlacement.battery_ad, views);
        AdManager.loadNativeAdView(HybridAdPlacement.icon_ad, views);
        assertEquals(1005, results.get(0));
        assertEquals(1005, results.get(1));
        // clean_ad is not in this config, and a loader built with a null first argument is
        // expected not to delegate it.
        assertFalse(new AdLoader(null, RuntimeEnvironment.getApplication()).shouldDelegateRequest(HybridAdPlacement.clean_ad));
    }

    @Test
    public void secondRequestIsServedFromTheCaches() throws Exception {
        useConfig("'clean_ad':{'open_status':true,'num':1,'flows':[{'key':'fb-c','type':'native'}]},"
                + "'battery_ad':{'open_status':true,'num':1,'flows':[{'key':'unit-7','type':'admob'}]},"
                + "'floating_ad':{'open_status':true,'num':1,'flows':[{'key':'pubnative','type':'pubnative'}]}");
        loadCleanAd();
        results.clear();
        // No await here: the second clean request must be answered at once from the cache with the
        // ad loaded just before.
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, views);
        assertEquals("Ad 0 of fb-c", title((AdWrapper) results.get(0)));

        View first = load(HybridAdPlacement.battery_ad).getView();
        // The admob placement hands back the very same View object on its second load.
        assertSame(first, load(HybridAdPlacement.battery_ad).getView());

        load(HybridAdPlacement.floating_ad);
        load(HybridAdPlacement.floating_ad);
        // Counts posts whose path contains promotions; two floating loads making only one such
        // post shows that the second was served from the cache.
        int requests = 0;
        for (String[] post : servers.stubs.received) {
            requests += post[0].contains("promotions") ? 1 : 0;
        }
        assertEquals(1, requests);
    }

    @Test
    public void preloadFillsTheFacebookCache() throws Exception {
        final boolean[] loaded = new boolean[1];
        AdLoadListener listener = new AdLoadListener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onError(int errorCode) {
            }
        };
        // loadAd fills the cache without asking for a view; once onLoaded fires, the clean
        // placement's cache must no longer be empty.
        AdManager.loadAd(HybridAdPlacement.clean_ad, listener);
        StubServersRule.await(() -> loaded[0]);
        assertFalse(AdCache.getInstance().isEmptyFor(HybridAdPlacement.clean_ad));

        // A floating ad's cover is fetched ahead of its screen.
        useConfig("'floating_ad':{'open_status':true,'num':1,'flows':[{'key':'fb-f','type':'native'}]}");
        AdManager.loadAd(HybridAdPlacement.floating_ad, listener);
        // Preloading the floating ad is expected to fetch the cover image of the first ad under
        // key fb-f from the stub server.
        StubServersRule.await(() -> servers.stubs.requested.contains("http://ads.example/fb/fb-f/0/cover.png"));
    }

    @Test
    public void shownAdReportsClicksAndOpensItsPrivacyLink() throws Exception {
        AdWrapper ad = loadCleanAd();
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        ad.registerAdView(container);
        final boolean[] clicked = new boolean[1];
        // Registering the container makes a click on it reach the ad's click listener.
        ad.setAdClickListener(() -> clicked[0] = true);
        container.performClick();
        assertTrue(clicked[0]);
        final boolean[] touched = new boolean[1];
        ad.setAdTouchListener((v, event) -> touched[0] = true);
        // A down event at (1, 1), with times and meta state of 0, is enough to reach the touch
        // listener.
        container.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(touched[0]);

        // Clicking the fbIcon view opens the ad's adchoices link as a started activity.
        View privacy = ad.getView().findViewById(com.galsalin.mobi.nativeadsdk.R.id.fbIcon);
        privacy.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://ads.example/fb/fb-clean/0/adchoices", opened.getDataString());
    }

    @Test
    public void tappedAdmobAdReportsTheClick() throws Exception {
        useConfig("'battery_ad':{'open_status':true,'num':1,'flows':[{'key':'unit-7','type':'admob'}]}");
        AdWrapper ad = load(HybridAdPlacement.battery_ad);
        final boolean[] clicked = new boolean[1];
        ad.setAdClickListener(() -> clicked[0] = true);
        // For an admob ad the click is performed on the ad's own view rather than on a registered
        // container.
        ad.getView().performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void pubnativeAdSendsItsImpressionOnceShown() throws Exception {
        useConfig("'clean_ad':{'open_status':true,'num':1,'flows':[{'key':'pubnative','type':'pubnative'}]}");
        AdWrapper ad = loadCleanAd();
        ad.registerAdView(new FrameLayout(RuntimeEnvironment.getApplication()));
        // Registering the view is what sends the impression, so the test waits until the stub
        // server has recorded one for ad-1.
        StubServersRule.await(() -> servers.stubs.impressions.contains("ad-1"));
    }
}
