package hybrid.api;

import java.util.List;

/**
 * Api for listening to native ad load event.
 */
public interface NativeAdListener {

    void onLoaded();
    void onNativeAdsLoaded(List<HybridNativeAd> ads);
    /**
     * NativeAdRequest reports -2 here when its one-minute timeout runs before being cancelled.
     */
    void onError(int errorCode);
}
