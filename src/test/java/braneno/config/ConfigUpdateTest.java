/*
 * Runs the config update service against the stub servers and checks the whole path. A fetched
 * config with a new version is stored under the 500_300 key and closes clean_ad for AdManager. The
 * next request sends the stored version, so a reply carrying that same version leaves the stored
 * config unchanged.
 */
package braneno.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import braneno.util.PrefsHelper;

import com.galsalin.mobi.nativeadsdk.component.BackService;

import hybrid.AdManager;
import hybrid.AdWrapper;
import hybrid.HybridAdPlacement;
import hybrid.api.AdViewListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServersRule;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
    @Rule
    public final StubServersRule servers = new StubServersRule("open");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Server reply with the given version and clean_ad open flag; only the flag differs between
     * the two fetches below.
     */
    private static String config(int version, boolean cleanOpen) {
        return "{\"version\":" + version + ",\"adconfig\":{\"clean_ad\":{\"open_status\":" + cleanOpen
                + ",\"num\":1,\"flows\":[{\"key\":\"fb-new\",\"type\":\"native\"}]}}}";
    }

    private void fetchConfig() {
        // handleIntent runs the service's work for one intent directly, without a real service
        // start.
        Robolectric.buildIntentService(UpdateConfigIntentService.class, new Intent(app, UpdateConfigIntentService.class))
                .handleIntent();
    }

    private List<String> configRequests() {
        List<String> queries = new ArrayList<>();
        // Each received request holds a path at index 0 and its query at index 1; only requests to
        // /apps/browser count.
        for (String[] request : servers.stubs.received) {
            if (request[0].equals("/apps/browser")) {
                queries.add(request[1]);
            }
        }
        return queries;
    }

    @Test
    public void newerConfigIsStoredAndUsedAndTheSameVersionIsNotFetchedAgain() throws Exception {
        Robolectric.buildService(BackService.class).create();
        final List<Integer> errors = new ArrayList<>();
        AdViewListener listener = new AdViewListener() {
            @Override
            public void onLoaded(AdWrapper ad) {
                errors.add(0);
            }

            @Override
            public void onError(int errorCode) {
                errors.add(errorCode);
            }
        };
        servers.stubs.config = config(2, false);
        fetchConfig();
        // Storing and reloading happen asynchronously, so both are awaited before an ad is loaded.
        StubServersRule.await(() -> PrefsHelper.getString(app, "500_300", "").contains("\"version\":2"));
        StubServersRule.await(() -> !AdManager.getLoader().shouldDelegateRequest(HybridAdPlacement.clean_ad));
        AdManager.loadNativeAdView(HybridAdPlacement.clean_ad, listener);
        // With clean_ad closed, the first listener call is onError with 1005, not onLoaded, which
        // would have recorded 0.
        assertEquals(Integer.valueOf(1005), errors.get(0));

        servers.stubs.config = config(2, true);
        fetchConfig();
        StubServersRule.await(() -> configRequests().size() == 2);
        assertTrue(configRequests().get(1).startsWith("ts=2&"));
        // No condition marks a skipped update, so the test gives both threads time before checking
        // that the closed config is still stored.
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.getString(app, "500_300", "").contains("\"open_status\":false"));
    }
}
