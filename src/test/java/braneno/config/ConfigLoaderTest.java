/*
 * Checks that ConfigLoader reads the JSON stored in preferences under a given key and parses it
 * into HybridConfig's ad, clean and battery sections. It also checks that stored JSON which cannot
 * be parsed gives way to a config with clean_ad open.
 */
package braneno.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import braneno.config.bean.AdConfigInfo;
import braneno.util.PrefsHelper;

import hybrid.config.HybridConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    /**
     * Two ad placements, clean_ad open with two flows and battery_ad closed, plus clean and
     * battery function settings; icon_ad is absent on purpose.
     */
    private static final String JSON = "{\"ret\":\"0\",\"version\":\"7\","
            + "\"adconfig\":{\"clean_ad\":{\"open_status\":true,\"card_id\":3,\"num\":2,"
            + "\"flows\":[{\"key\":\"fb-1\",\"type\":\"native\"},{\"key\":\"am-1\",\"type\":\"admob\"}]},"
            + "\"battery_ad\":{\"open_status\":false}},"
            + "\"clean_config\":{\"isFunctionOpen\":true,\"dailyLimit\":4,\"probability\":3,\"displayTime\":5000},"
            + "\"battery_config\":{\"isFunctionOpen\":true,\"timeInterval\":600}}";

    @Test
    public void storedConfigIsParsedIntoItsSections() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(context, "cfg", JSON);
        HybridConfig config = new ConfigLoader<>(context, "cfg", new HybridConfig()).getConfig();

        AdConfigInfo clean = config.getAdConfig().getConfigMap().get("clean_ad");
        assertTrue(clean.open_status);
        assertEquals(2, clean.num);
        // Flows keep their JSON order, so index 1 is the admob entry.
        assertEquals("admob", clean.flows[1].type);
        assertEquals("am-1", clean.flows[1].key);
        assertFalse(config.getAdConfig().getConfigMap().get("battery_ad").open_status);
        // A placement missing from the JSON has no entry in the map.
        assertNull(config.getAdConfig().getConfigMap().get("icon_ad"));
        assertEquals(4, config.getCleanConfig().dailyLimit);
        assertEquals(5000L, config.getCleanConfig().displayTime);
        assertEquals(600L, config.getBatteryConfig().timeInterval);
    }

    @Test
    public void unreadableStoredConfigFallsBackToTheShippedOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The array is never closed, so parsing this stored value fails.
        PrefsHelper.putString(context, "500_300", "{\"adconfig\":[");
        HybridConfig config = new ConfigLoader<>(context, "500_300", new HybridConfig()).getConfig();
        assertTrue(config.getAdConfig().getConfigMap().get("clean_ad").open_status);
    }
}
