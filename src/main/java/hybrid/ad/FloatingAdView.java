/*
 * Shows an ad in the floating layout: a rounded icon, a large cover image, a title, a subtitle and
 * a call-to-action button, all filled in one pass by bindAdData. The button is kept in a field so
 * that registerView can pass it to the ad as the clickable view. For the "native" ad type, the
 * privacy icon is loaded and given its click handling. The factory uses this view for both the
 * floating and in-app placements. The listener setters and registerView read adData, so a non-null
 * ad must be bound first.
 */
package hybrid.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galsalin.mobi.nativeadsdk.R;

import hybrid.api.AdClickListener;
import hybrid.api.AdMarker;
import hybrid.api.HybridNativeAd;
import hybrid.cache.RoundedTransform;

public class FloatingAdView extends LinearLayout implements HybridAdView{

    private HybridNativeAd adData;
    private AdMarker cancelListener;
    private Button ctaButton;
    private Context context;
    private String adType;
    public FloatingAdView(Context context, String adType) {
        super(context);
        this.context = context;
        this.adType = adType;
    }

    @Override
    public void bindAdData(HybridNativeAd adData) {
        if (adData!=null) {
            this.adData = adData;
            // getContext() returns the constructor's context, the same one stored in the field.
            // This local variable hides the field.
            Context context = getContext();
            // The layout is inflated with no parent. The LayoutParams passed to addView below set
            // full width and content height.
            View adView = LayoutInflater.from(context).inflate(R.layout.layout_floating_adview, null);
            ImageView fbIcon = (ImageView) adView.findViewById(R.id.fbIcon);
            ImageView iconView = (ImageView) adView.findViewById(R.id.icon);
            ImageView bigAdImageview = (ImageView)adView.findViewById(R.id.big_ad_image);
            TextView titleView = (TextView) adView.findViewById(R.id.title);
            TextView subtitleView = (TextView) adView.findViewById(R.id.subTitle);
            ctaButton = (Button) adView.findViewById(R.id.ctaBtn);

            String iconImageUrl = this.adData.getIconImageUrl();
            String bigAdImageUrl = this.adData.getCoverImageUrl();
            // Each image loads only if its URL is an http(s) URL. A null or empty URL leaves that
            // image as the layout defines it.
            if (URLUtil.isNetworkUrl(iconImageUrl)) {
                Picasso.with(this.context).load(iconImageUrl)
                        .placeholder(R.drawable.swift_coin)
                        .transform(new RoundedTransform(8))
                        .into(iconView);
            }

            // The cover loads with no placeholder and no transform, unlike the icon.
            if (URLUtil.isNetworkUrl(bigAdImageUrl)) {
                Picasso.with(this.context).load(bigAdImageUrl)
                        .into(bigAdImageview);
            }

            titleView.setText(this.adData.getTitle());
            subtitleView.setText(this.adData.getSubtitle());
            ctaButton.setText(this.adData.getCallToActionText());

            addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only native ads load the privacy icon, and adType must be non-null.
            if (adType.equals("native")){
                String privacyInfoIconUrl = this.adData.getPrivacyInformationIconUrl();
                if (URLUtil.isNetworkUrl(privacyInfoIconUrl)) {
                    Picasso.with(this.context)
                            .load(privacyInfoIconUrl)
                            .into(fbIcon);
                    this.adData.handlePrivacyIconClick(context, fbIcon);
                }
            }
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
        // Registers the caller's view with the call-to-action button found in bindAdData. adData
        // must already be bound.
        adData.registerViewForInteraction(view,ctaButton);
    }
}
