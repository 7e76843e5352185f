/*
 * Root config bean filled by Gson. SerializedName binds each JSON key to the placement ad configs
 * or a feature config, and each one is returned through a BasicConfigBean override.
 */
package hybrid.config;

import braneno.config.bean.AdConfigInfo;
import braneno.config.bean.BaseAdConfigBean;
import braneno.config.bean.BasicConfigBean;
import braneno.config.bean.BatteryConfig;
import braneno.config.bean.CleanConfig;
import braneno.config.bean.DefenderConfig;
import braneno.config.bean.FloatingAdConfig;
import braneno.config.bean.FloatingIconConfig;

import com.google.gson.annotations.SerializedName;

import hybrid.HybridAdPlacement;

import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid config.
 */
public class HybridConfig extends BasicConfigBean {

    /**
     * Stays null until the JSON contains "adconfig"; AdLoader treats a null here as config not yet
     * loaded.
     */
    @SerializedName("adconfig")
    private PlacementAdConfigs adConfig;

    @SerializedName("clean_config")
    private CleanConfig cleanConfig;

    @SerializedName("battery_config")
    private BatteryConfig batteryConfig;

    @SerializedName("defender_config")
    private DefenderConfig defenderConfig;

    @SerializedName("floating_icon_config")
    private FloatingIconConfig floatingIconConfig;

    @SerializedName("floating_ad_config")
    private FloatingAdConfig floatingAdConfig;


    @Override
    public BaseAdConfigBean getAdConfig() {
        return adConfig;
    }

    @Override
    public CleanConfig getCleanConfig() {
        return cleanConfig;
    }

    @Override
    public BatteryConfig getBatteryConfig() {
        return batteryConfig;
    }

    @Override
    public DefenderConfig getDefenderConfig() {
        return defenderConfig;
    }

    @Override
    public FloatingAdConfig getFloatingAdConfig() {
        return floatingAdConfig;
    }

    @Override
    public FloatingIconConfig getFloatingIconConfig() {
        return floatingIconConfig;
    }

    /**
     * Per-placement ad settings, each bound to its own JSON key and exposed as one map.
     */
    public static class PlacementAdConfigs extends BaseAdConfigBean {
        @SerializedName("clean_ad")
        private AdConfigInfo cleanAd;

        @SerializedName("floating_ad")
        private AdConfigInfo floatingAd;

        @SerializedName("defender_ad")
        private AdConfigInfo defenderAd;

        @SerializedName("inapp_ad")
        private AdConfigInfo inappAd;

        @SerializedName("battery_ad")
        private AdConfigInfo batteryAd;

        @SerializedName("icon_ad")
        private AdConfigInfo iconAd;

        /**
         * Read from the JSON key toolsAd_ad, but stored in the map under the placement key
         * tools_ad.
         */
        @SerializedName("toolsAd_ad")
        private AdConfigInfo toolsAd;

        /**
         * configMap is inherited from BaseAdConfigBean. It is built only on the first call, keyed
         * by placement key. A placement absent from the JSON maps to null, and later changes to
         * the fields are not reflected in the map.
         */
        @Override
        public Map<String, AdConfigInfo> getConfigMap() {
            if (configMap == null) {
                configMap = new HashMap<>();
                configMap.put(HybridAdPlacement.clean_ad.getKey(), cleanAd);
                configMap.put(HybridAdPlacement.battery_ad.getKey(), batteryAd);
                configMap.put(HybridAdPlacement.defender_ad.getKey(), defenderAd);
                configMap.put(HybridAdPlacement.floating_ad.getKey(), floatingAd);
                configMap.put(HybridAdPlacement.inapp_ad.getKey(), inappAd);
                configMap.put(HybridAdPlacement.icon_ad.getKey(), iconAd);
                configMap.put(HybridAdPlacement.tools_ad.getKey(), toolsAd);
            }
            return configMap;
        }
    }
}
