/*
 * Fixed set of ad placements. Each constant's key is the same as its name and is used to find the
 * placement's entry in the config map.
 */
package hybrid;

import hybrid.api.PlacementKey;

public enum HybridAdPlacement implements PlacementKey {

    clean_ad("clean_ad"),
    defender_ad("defender_ad"),
    floating_ad("floating_ad"),
    inapp_ad("inapp_ad"),
    icon_ad("icon_ad"),
    battery_ad("battery_ad"),
    tools_ad("tools_ad");

    private String keyName;

    HybridAdPlacement(String keyName) {
        this.keyName = keyName;
    }

    @Override
    public String getKey() {
        return keyName;
    }
}
