/*
 * Pairs an ad view with its placement and either a creation time or a label, and routes listeners
 * to the view by its concrete type. Most methods act only on HybridAdView. setAdClickListener also
 * handles an AdView from Google Mobile Ads. Any other view, or no view, is ignored.
 */
package hybrid;

import android.view.View;

import braneno.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import hybrid.ad.HybridAdView;
import hybrid.api.AdClickListener;
import hybrid.api.PlacementKey;

/**
 * Wraps ad view
 */
public class AdWrapper {

    View view;
    PlacementKey placement;
    long timeMillis;
    String label;

    /**
     * The label is set to an empty string, so getLabel does not return null for an ad built this
     * way.
     */
    public AdWrapper(View view, PlacementKey placement, long timeMillis) {
        this.view = view;
        this.placement = placement;
        this.timeMillis = timeMillis;
        label = "";
    }

    /**
     * timeMillis stays 0 for an ad built with a label.
     */
    public AdWrapper(View view, PlacementKey placement, String label) {
        this.view = view;
        this.placement = placement;
        this.label = label;
    }

    public View getView() {
        return view;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only HybridAdView views carry a feature picture URL; any other view type, or no view, yields
     * null.
     */
    public String getFeaturePicUrl() {
        if (view == null || !(view instanceof HybridAdView)) {
            return null;
        }

        return ((HybridAdView) view).getFeaturePicUrl();
    }

    /**
     * HybridAdView takes the listener directly. An AdView gets it wrapped in an AdListener,
     * replacing any AdListener set before. Other view types ignore the call.
     */
    public void setAdClickListener(final AdClickListener listener) {
        if (view == null) {
            return;
        }

        if (view instanceof HybridAdView) {
            ((HybridAdView) view).setOnAdClickListener(listener);
        } else if (view instanceof AdView) {
            ((AdView) view).setAdListener(new AdListener() {
                // AdView reports that the ad was opened, and that event is forwarded as the click.
                @Override
                public void onAdOpened() {
                    Logger.logInfo("on open");
                    super.onAdOpened();
                    listener.onAdClicked();
                }
            });
        }

    }

    public void setPrivacyIconClickListener(View.OnClickListener listener) {
        if (view == null || !(view instanceof HybridAdView)) {
            return;
        }

        ((HybridAdView) view).setOnPrivacyIconClickListener(listener);
    }

    public void setAdTouchListener(View.OnTouchListener listener) {
        if (view == null || !(view instanceof HybridAdView)) {
            return;
        }

        ((HybridAdView) view).setOnAdTouchListener(listener);
    }

    /**
     * Passes a separate view to the wrapped HybridAdView for registration.
     */
    public void registerAdView(View adView) {
        if (view == null || !(view instanceof HybridAdView)) {
            return;
        }
        Logger.logInfo("registerAdView");
        ((HybridAdView) view).registerView(adView);
    }
}
