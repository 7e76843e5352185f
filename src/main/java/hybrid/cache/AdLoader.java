package hybrid.cache;

import android.content.Context;

import braneno.config.bean.AdConfigInfo;
import braneno.config.bean.BaseAdConfigBean;
import braneno.config.bean.BasicConfigBean;
import braneno.util.Logger;

import hybrid.api.AdLoadListener;
import hybrid.api.AdViewListener;
import hybrid.api.PlacementKey;
import hybrid.modules.admob.AdViewLoader;
import hybrid.modules.facebook.FbAdViewLoader;

import java.util.Map;

/**
 * Handles delegating ad request to different modules.
 */
public class AdLoader {

    /**
     * Volatile so a bean swapped in by setConfig is seen by threads that load ads.
     */
    private volatile BasicConfigBean config;
    private Context context;

    /**
     *
     * @param config Hybrid config.
     * @param context Application context
     */
    public AdLoader(BasicConfigBean config, Context context) {
        this.config = config;
        this.context = context;
    }

    public void setConfig(BasicConfigBean config) {
        this.config = config;
    }

    public BasicConfigBean getConfig() {
        return config;
    }

    /**
     *
     * @param context application context
     * @param listener various native ad view load events
     * @param placement ad placement
     * @param flowIndex index in flows of an ad placement.
     */
    public void loadAdView(Context context, AdViewListener listener, PlacementKey placement, int flowIndex) {
        Logger.logInfo("loadAdView");
        AdConfigInfo.Flow flow = getFlow(placement, flowIndex);
        // Both helpers fall back to defaults (card id 0, count 1) when no config is loaded yet.
        int cardId = getCardId(placement);
        int adCount = getAdCount(placement);
        String type;
        String key;

        // A missing flow, whether from an unloaded config or an index past the last flow, reports
        // 1002 and stops.
        if (flow != null) {
            key = flow.key;
            type = flow.type;
        } else {
            // no flow configured at this index
            if (listener != null) {
                listener.onError(1002);
            }
            return;
        }

        // The flow type selects the provider module; only native, admob and pubnative are handled.
        if (type.equals("native")) {
            Logger.logInfo("admanager native");
            FbAdViewLoader adLoader = new FbAdViewLoader(context, placement, key, flowIndex, cardId, adCount,
                    type);
            adLoader.loadAdView(listener);
        } else if (type.equals("admob")) {
            Logger.logInfo("admob");
            AdViewLoader adLoader = new AdViewLoader(context, placement, key, flowIndex);
            adLoader.loadView(listener);
        } else if (type.equals("pubnative")) {
            Logger.logInfo("admanager pubnative");
            hybrid.modules.pubnative.AdLoader adLoader = new hybrid.modules.pubnative.AdLoader(context, placement, flowIndex, type);
            adLoader.load(listener);
        }
    }

    /**
     * Loads a native ad; only flows of type "native" are handled.
     *
     * @param context app context
     * @param listener native ad load events
     * @param placement ad placement
     * @param flowIndex index of flow in an ad placement.
     */
    public void loadAd(Context context, AdLoadListener listener, PlacementKey placement,
            int flowIndex) {
        AdConfigInfo.Flow flow = getFlow(placement, flowIndex);
        int cardId = getCardId(placement);
        int adCount = getAdCount(placement);
        String type;
        String key;

        if (flow != null) {
            key = flow.key;
            type = flow.type;
        } else {
            // no flow configured at this index
            if (listener != null) {
                listener.onError(1002);
            }
            return;
        }

        if (type.equals("native")) {
            FbAdViewLoader adLoader = new FbAdViewLoader(context, placement, key, flowIndex, cardId, adCount,
                    type);
            adLoader.loadAd(listener);
        }
    }

    /**
     * Relies on the placement having a map entry; AdManager confirms one via shouldDelegateRequest
     * before loading. Example: with two flows, flowIndex 2 gives null.
     */
    private AdConfigInfo.Flow getFlow(PlacementKey key, int flowIndex) {
        BaseAdConfigBean adConfig = config.getAdConfig();

        // Hybrid config not yet loaded.
        if (adConfig == null) {
            return null;
        }
        Map<String, AdConfigInfo> configMap = adConfig.getConfigMap();
        AdConfigInfo adConfigInfo = configMap.get(key.getKey());
        AdConfigInfo.Flow[] flows = adConfigInfo.flows;

        if (flows.length > flowIndex) {
            return flows[flowIndex];
        }

        return null;
    }

    /**
     * Get card id
     * @param key placement
     * @return card id, or 0 if the config is not loaded
     */
    public int getCardId(PlacementKey key) {

        BaseAdConfigBean adConfig = config.getAdConfig();

        if (adConfig == null) {
            return 0;
        }

        Map<String, AdConfigInfo> configMap = adConfig.getConfigMap();
        AdConfigInfo adConfigInfo = configMap.get(key.getKey());
        return adConfigInfo.card_id;
    }

    /**
     * Number of ads for the placement; values of 0 or below, and an unloaded config, become 1.
     * Example: num = -3 gives 1.
     */
    public int getAdCount(PlacementKey key) {

        BaseAdConfigBean adConfig = config.getAdConfig();

        if (adConfig == null) {
            return 1;
        }

        Map<String, AdConfigInfo> configMap = adConfig.getConfigMap();
        AdConfigInfo adConfigInfo = configMap.get(key.getKey());

        int adCount = adConfigInfo.num;

        if (adCount <= 0) {
            adCount = 1;
        }

        return adCount;
    }

    /**
     * Hybrid config determines when a client should request for native ads.
     */
    public boolean shouldDelegateRequest(PlacementKey key) {
        Logger.logInfo("shouldDelegateRequest");
        Logger.logInfo("placement == null");
        Logger.logInfo( key != null);
        Logger.logInfo( config != null);
        Logger.logInfo( config != null && config.getAdConfig() != null);
        // True only when the key, config, ad config and the placement's entry all exist and
        // open_status is set; any gap counts as a closed placement.
        if (key == null || config == null ||
                config.getAdConfig() == null) {
            return false;
        }
        Logger.logInfo("not null");
        // placement ad config loaded from hybrid config.
        AdConfigInfo configInfo = config.getAdConfig()
                .getConfigMap().get(key.getKey());

        if (configInfo != null) {
            Logger.logInfo("configInfo not null");
            if (configInfo.open_status) {
                Logger.logInfo("plcament open");
                return true;
            }
        }

        return false;
    }
}
