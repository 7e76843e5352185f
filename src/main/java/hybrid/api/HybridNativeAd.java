/*
 * Contract shared by native ads from any provider: text and image URLs for rendering, listener
 * setters, and the views that take user interaction.
 */
package hybrid.api;

import android.content.Context;
import android.view.View;

/**
 * Interface to Native ads of different providers.
 */
public interface HybridNativeAd {
    String getId();

    String getTitle();

    String getSubtitle();

    String getCoverImageUrl();

    String getIconImageUrl();

    String getPrivacyInformationIconUrl();

    void setPrivacyIconClickListener(View.OnClickListener listener);

    void setAdTouchListener(View.OnTouchListener listener);

    void setAdClickListener(AdClickListener listener);

    void registerViewForInteraction(View adView, View clickableView);

    void handlePrivacyIconClick(Context context, View dialog);

    String getCallToActionText();
}
