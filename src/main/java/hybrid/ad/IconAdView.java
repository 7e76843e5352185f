/*
 * Shows an ad as a single rounded icon. bindAdData inflates the icon layout, registers this view
 * with the icon as the clickable view, loads the icon image, then attaches the layout. The adType
 * argument is accepted but not stored, so every icon ad takes the same path. Listener setters and
 * registerView read adData, so a non-null ad must be bound first.
 */
package hybrid.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.galsalin.mobi.nativeadsdk.R;

import hybrid.api.AdClickListener;
import hybrid.api.AdMarker;
import hybrid.api.HybridNativeAd;
import hybrid.cache.RoundedTransform;

public class IconAdView extends LinearLayout implements HybridAdView {

    private AdMarker cancelListener;
    private HybridNativeAd adData;
    private ImageView iconView;
    private Context context;

    public IconAdView(Context context, String adType) {
        super(context);
        this.context = context;

    }

    @Override
    public void bindAdData(HybridNativeAd adData) {
        if (adData!=null) {
            this.adData = adData;
            View adView = LayoutInflater.from(context).inflate(R.layout.icon_ad_layout,null);
            iconView = (ImageView) adView.findViewById(R.id.ad_icon);
            // Registration happens before the image loads and before the layout is added, so it
            // takes place even when the icon URL is unusable.
            this.adData.registerViewForInteraction(this,iconView);

            String iconImageUrl = this.adData.getIconImageUrl();
            // A null or non-network URL skips the load. The swift_coin placeholder appears only
            // while a real load is running.
            if (URLUtil.isNetworkUrl(iconImageUrl)) {
                Picasso.with(this.context).load(iconImageUrl).placeholder(R.drawable.swift_coin)
                        .transform(new RoundedTransform(8))
                        .into(iconView);
            }

            // This addView overload sets width to MATCH_PARENT and height to WRAP_CONTENT for the
            // inflated layout.
            addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    public String getIconUrl(){
        return adData == null ? null : adData.getIconImageUrl();
    }

    @Override
    public String getFeaturePicUrl(){
        return adData == null ? null : adData.getCoverImageUrl();
    }

    public void setOnCancelAdListener(AdMarker listener) {
        cancelListener = listener;
    }

    @Override
    public void setOnAdClickListener(AdClickListener listener) {
        adData.setAdClickListener(listener);
    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {
        adData.setPrivacyIconClickListener(listener);
    }

    @Override
    public void setOnAdTouchListener(OnTouchListener listener) {
        adData.setAdTouchListener(listener);
    }

    @Override
    public void registerView(View view) {
        // Registers the given view with no separate clickable view, in addition to the
        // registration done in bindAdData.
        adData.registerViewForInteraction(view,null);
    }


}
