/*
 * Contract shared by the ad views the factory builds: bind an ad, register a view for interaction,
 * give the cover image URL, and take click, touch and privacy-icon listeners.
 */
package hybrid.ad;

import android.view.View;

import hybrid.api.AdClickListener;
import hybrid.api.HybridNativeAd;

public interface HybridAdView {
    public void registerView(View view);

    public void bindAdData(HybridNativeAd ad);

    public String getFeaturePicUrl();

    public void setOnAdClickListener(AdClickListener listener);

    public void setOnAdTouchListener(View.OnTouchListener listener);

    public void setOnPrivacyIconClickListener(View.OnClickListener listener);
}
