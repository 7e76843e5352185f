package hybrid.api;

/**
 * Listen to click event at ad views.
 */
public interface AdClickListener {
    /**
     * Invoked through AdWrapper for both HybridAdView and AdView based ads.
     */
    void onAdClicked();
}
