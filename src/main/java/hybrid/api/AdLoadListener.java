package hybrid.api;

/**
 * Api for listening to native ad load event.
 */
public interface AdLoadListener {

    /**
     * Called when successfully loaded the ad.
     */
    void onLoaded();

    /**
     * Called when encountered error during loading the ad.
     */
    void onError(int errorCode);
}
