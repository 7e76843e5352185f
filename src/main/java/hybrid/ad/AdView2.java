package hybrid.ad;

import android.view.View;

import hybrid.api.AdClickListener;
import hybrid.api.NativeAd2;

/**
 * Implemented by the placement views that AdViewFactory creates and then binds with bindAdData.
 */
public interface AdView2 {
    public void registerView(View view);

    public void bindAdData(NativeAd2 ad);

    public String getFeaturePicUrl();

    public void setOnAdClickListener(AdClickListener listener);

    public void setOnAdTouchListener(View.OnTouchListener listener);

    public void setOnPrivacyIconClickListener(View.OnClickListener listener);
}
