package hybrid.api;

import hybrid.AdWrapper;

/**
 * Api for listening to native ad view load event.
 */
public interface AdViewListener {
    void onLoaded(AdWrapper listener);
    /**
     * Codes from the shown callers: 1005 placement not served, 1002 no flow at the requested
     * index.
     */
    void onError(int errorCode);
}
