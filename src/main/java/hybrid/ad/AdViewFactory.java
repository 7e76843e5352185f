/*
 * Builds the on-screen view for a loaded ad. The placement key picks one HybridAdView
 * implementation, the first ad in the list is bound into it, and the result is packed into an
 * AdWrapper with its key and ad type. Callers reach the factory through the shared instance.
 */
package hybrid.ad;

import android.content.Context;
import android.view.View;

import hybrid.AdWrapper;
import hybrid.HybridAdPlacement;
import hybrid.api.HybridNativeAd;
import hybrid.api.PlacementKey;

import com.galsalin.mobi.nativeadsdk.modules.nativead.NativeAdView;

import java.util.List;

public class AdViewFactory{

    public static AdViewFactory instance = new AdViewFactory();

    public static AdViewFactory getInstance(){
        return instance;
    }

    public AdWrapper createAdView(Context context, List<HybridNativeAd> adList, PlacementKey placementKey, String adType) {
        HybridAdView adView = null;
        // Only the first ad is used. The list must hold at least one item, because get(0) runs
        // before the key is checked, even for placements that build no view.
        HybridNativeAd currentAd = adList.get(0);

        if (placementKey.getKey().equals(HybridAdPlacement.clean_ad.toString())) {
            adView = new CleanAdView(context, adType);
        } else if (placementKey.getKey().equals(HybridAdPlacement.battery_ad.toString())) {
            adView = new BatteryAdView(context, adType);
        } else if (placementKey.getKey().equals(HybridAdPlacement.defender_ad.toString())) {
            // no view for this placement
            adView = null;
        } else if (placementKey.getKey().equals(HybridAdPlacement.floating_ad.toString())) {
            adView = new FloatingAdView(context, adType);
        } else if (placementKey.getKey().equals(HybridAdPlacement.inapp_ad.toString())) {
            // inapp_ad reuses the floating layout, the same as floating_ad.
            adView = new FloatingAdView(context, adType);
        } else if (placementKey.getKey().equals(HybridAdPlacement.icon_ad.toString())) {
            adView = new IconAdView(context, adType);
        } else if (placementKey.getKey().equals(HybridAdPlacement.tools_ad.toString())) {
            adView = new NativeAdView(context, adType);
        }
        // A key with no matching branch, or defender_ad, leaves adView null, so the caller gets
        // null instead of a wrapper.
        AdWrapper wrapper = null;
        if (adView != null) {
            adView.bindAdData(currentAd);
            // The cast assumes each HybridAdView created above is also a View.
            wrapper = new AdWrapper((View) adView, placementKey,adType);
        }
        return wrapper;
    }

}
