/*
 * Follows ad clicks through AdClickHandler against the stub servers. The first test loads an ad
 * from a single pubnative flow, clicks its registered view, and checks each stage in turn. These
 * stages are a cached conversion for the package, the click URL loaded in a hidden WebView, the
 * redirect hop that the WebView client turns into a market link, and a download handed to the
 * download manager. The second test shows that a direct store link, and an ad without a revenue
 * model, open their link at once and cache no conversion.
 */
package hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import hybrid.api.AdViewListener;
import hybrid.database.AdCacheStore;
import hybrid.modules.adclick.AdClickHandler;
import hybrid.modules.pubnative.database.PubnativeAdInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The hidden WebView the click handler follows the click in. */
    private static WebView clickWebView() throws Exception {
        // The handler keeps its WebViews in a static field, so reflection reads it with a null
        // target; the unchecked cast assumes a Set of soft references.
        Field field = AdClickHandler.class.getDeclaredField("webViews");
        field.setAccessible(true);
        WebView last = null;
        // Keeps whichever reference the set's iterator yields last. The result is null if the set
        // is empty or if that WebView has been collected.
        for (SoftReference<WebView> reference : (Set<SoftReference<WebView>>) field.get(null)) {
            last = reference.get();
        }
        return last;
    }

    @Test
    public void cpaClickIsRecordedAndFollowedToTheStore() throws Exception {
        AdManagerTest.useConfig("'clean_ad':{'open_status':true,'num':1,'flows':[{'key':'pubnative','type':'pubnative'}]}");
        final AdWrapper[] ad = new AdWrapper[1];
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, new AdViewListener() {
            @Override
            public void onLoaded(AdWrapper wrapper) {
                ad[0] = wrapper;
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        // The load completes through callbacks, so the test idles the looper until onLoaded has
        // stored the wrapper.
        StubServersRule.await(() -> ad[0] != null);
        FrameLayout container = new FrameLayout(app);
        ad[0].registerAdView(container);
        container.performClick();

        // The conversion is written after the click is handled, so the test waits for the cache to
        // fill before reading its first entry.
        StubServersRule.await(() -> !AdCacheStore.getInstance(app).getCachedConversions(-1).isEmpty());
        assertEquals("com.example.speedmeter", AdCacheStore.getInstance(app).getCachedConversions(-1).get(0).packageName);
        WebView webView = clickWebView();
        String clickUrl = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://ads.example/pubnative/click?id=ad-1", clickUrl);

        // The WebView's navigation: the click link redirects, and the client decides each hop.
        HttpURLConnection hop = (HttpURLConnection) new URL(clickUrl).openConnection();
        // Redirects are turned off so that the first hop's Location header can be read and passed
        // to the WebView client, as the WebView would do when navigating.
        hop.setInstanceFollowRedirects(false);
        String next = hop.getHeaderField("Location");
        // The client is expected to turn this hop into a started activity for the market details
        // link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.speedmeter", store.getDataString());

        // A hop that serves a file is handed to the download manager.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://ads.example/speedmeter.apk", "", "", "application/vnd.android.package-archive", 1L);
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void storeAndPlainLinksOpenWithoutAConversion() {
        // A link that already points at the store opens as an activity with that same URL as its
        // data.
        AdClickHandler.create(app).handleAdClick("https://play.google.com/store/apps/details?id=com.example.x",
                "Pubnative", "com.example.x", "c1");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.x",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AdCacheStore.getInstance(app).getCachedConversions(-1).isEmpty());
        // Only one activity was started, so nothing is left in the queue.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An ad whose answer named no revenue model opens its link.
        PubnativeAdInfo ad = new PubnativeAdInfo();
        ad.clickUrl = "http://ads.example/pubnative/click?id=ad-9";
        View view = new View(app);
        ad.registerViewForInteraction(view, null);
        view.performClick();
        assertEquals(ad.clickUrl, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AdCacheStore.getInstance(app).getCachedConversions(-1).isEmpty());
    }
}
