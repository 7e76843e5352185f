/*
 * Shows an ad in the battery lock-screen layout, filling in the title, subtitle, call-to-action
 * text, a rounded icon and a cover image from one HybridNativeAd. bindAdData runs setup in a fixed
 * order: it picks the app context and inflater, inflates the layout and finds the child views,
 * then fills them. For the "native" ad type it also registers the whole view with the
 * call-to-action as the clickable view and loads the privacy icon. Other types are registered
 * through registerView and also get the touch listener set on this view. The listener setters read
 * adData, so a non-null ad must be bound first.
 */
package hybrid.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galsalin.mobi.nativeadsdk.R;

import braneno.util.AppContext;
import braneno.util.Logger;
import hybrid.api.AdClickListener;
import hybrid.api.AdMarker;
import hybrid.api.HybridNativeAd;
import hybrid.cache.RoundedTransform;

public class BatteryAdView extends LinearLayout implements HybridAdView{

    private HybridNativeAd adData;
    private LayoutInflater inflater;
    private Context context;
    private ImageView thumbView;
    private ImageView coverView;
    private ImageView fbIconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView ctaView;
    private AdMarker cancelListener;
    private AdClickListener clickListener;
    private String adType;

    public BatteryAdView(Context context, String adType) {
        super(context);
        this.adType = adType;
    }

    @Override
    public void bindAdData(HybridNativeAd adData) {
        // A null ad leaves the view empty and adData unset.
        if (adData != null) {
            this.adData = adData;
            // Order matters here: inflateLayout needs the inflater from initContext, and setAdInfo
            // needs the child views that inflateLayout finds.
            initContext();
            inflateLayout();
            setAdInfo(this.adData);
            Logger.logInfo("mType"+adType);
            // adType must be non-null. "native" ads register the call-to-action at bind time,
            // while other types wait for registerView.
            if (adType.equals("native")){
                setOnClick(this.adData);
                loadPrivacyIcon(this.adData,this.adData.getPrivacyInformationIconUrl());
            }
        }
    }

    public void setAdOnTouchListener(OnTouchListener onTouchListener) {
        // This does nothing until an ad is bound. Unlike setOnAdTouchListener, it never sets this
        // view's own touch listener.
        if (onTouchListener != null && adData != null) {
            adData.setAdTouchListener(onTouchListener);
        }
    }

    private void initContext() {
        // Uses the context from AppContext, not the one passed to the constructor. It serves both
        // inflation and the later Picasso loads.
        context = AppContext.getContext();
        inflater = LayoutInflater.from(context);
    }

    private View inflateLayout() {
        int layoutId = R.layout.battery_lockscreen_ad_layout;
        // The layout is inflated with no parent, so its root loses the layout params from XML. lp
        // below gives it full width and content height.
        View contentView = inflater.inflate(layoutId, null);
        thumbView = (ImageView) contentView.findViewById(R.id.charge_ad_thum);
        fbIconView = (ImageView) contentView.findViewById(R.id.charge_ad_fb_icon_image);
        titleView = (TextView) contentView.findViewById(R.id.charge_ad_title);
        subtitleView = (TextView) contentView.findViewById(R.id.charge_ad_subtitle);
        ctaView = (TextView) contentView.findViewById(R.id.charge_ad_install_btn);
        coverView = (ImageView) contentView.findViewById(R.id.charge_ad_image);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);

        return contentView;
    }

    public void setAdInfo(HybridNativeAd currentAd) {
        titleView.setText(currentAd.getTitle());
        subtitleView.setText(currentAd.getSubtitle());
        ctaView.setText(currentAd.getCallToActionText());
        setIconUrl(currentAd.getIconImageUrl());

        setCoverUrl(currentAd.getCoverImageUrl());

    }

    private void setOnClick(HybridNativeAd adData){

                   adData.registerViewForInteraction(this, ctaView);

    }

    public void loadPrivacyIcon(HybridNativeAd adData,String privacyInfoIconUrl) {
        // URLUtil.isNetworkUrl is false for null, empty or non-http(s) strings, so a missing URL
        // leaves the privacy icon unloaded and without click handling.
        if (URLUtil.isNetworkUrl(privacyInfoIconUrl)) {
            Picasso.with(context)
                    .load(privacyInfoIconUrl)
                    .into(fbIconView);
            this.adData.handlePrivacyIconClick(context, fbIconView);
            adData.handlePrivacyIconClick(context, fbIconView);
        }
    }

    public void setIconUrl (String iconImageUrl) {
        Logger.logInfo("iconImageUrl"+iconImageUrl);
        if (URLUtil.isNetworkUrl(iconImageUrl)) {
            // The swift_coin drawable shows while the icon loads, and RoundedTransform(8) is
            // applied to the downloaded image.
            Picasso.with(context).load(iconImageUrl)
                    .placeholder(R.drawable.swift_coin)
                    .transform(new RoundedTransform(8))
                    .into(thumbView);
        }
    }

    public void setCoverUrl (String coverImageUrl) {
        if (URLUtil.isNetworkUrl(coverImageUrl)) {
            Picasso.with(context).load(coverImageUrl)
                    .into(coverView);
            // FIT_XY stretches the cover to fill the view without keeping its aspect ratio.
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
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
        clickListener = listener;
    }

    @Override
    public void setOnAdTouchListener(OnTouchListener listener) {
        adData.setAdTouchListener(listener);
        // Non-native ads also get the listener directly on this view. Native ads only pass it to
        // the ad.
        if (!adType.equals("native")) {
            this.setOnTouchListener(listener);
        }
    }

    @Override
    public void setOnPrivacyIconClickListener(OnClickListener listener) {
        adData.setPrivacyIconClickListener(listener);
    }

    @Override
    public void registerView(View view) {
        // Only non-native ads are registered here, with no separate clickable view. Native ads
        // were already registered in bindAdData.
        if (!adType.equals("native")){
            if (view != null && adData != null){
                adData.registerViewForInteraction(view,null);
            }
        }
    }
}
