package hybrid.cache;

import hybrid.AdTimeout;
import hybrid.api.HybridNativeAd;

/**
 * A wrapper for cache.
 */
public class CacheEntry {

    private HybridNativeAd ad;
    private long createdAt;
    private volatile boolean fresh;
    private volatile boolean inUse;

    /**
     * The creation time fixes expiry; taking or releasing the ad does not extend it.
     */
    public CacheEntry(HybridNativeAd ad) {
        this.inUse = false;
        this.fresh = true;
        this.ad = ad;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Marks that a cached ad is now in use.
     */
    public HybridNativeAd take() {
        inUse = true;
        fresh = false;
        return ad;
    }

    /**
     * Checks if two similar ads.
     */
    public boolean matches(HybridNativeAd nativeAd) {
        String id = ad.getId();
        // Ads match only by equal non-null ids; a null id on either side never matches.
        if (id != null && nativeAd != null && id.equals(nativeAd.getId())) {
            return true;
        }

        return false;
    }

    public boolean isExpired() {
        // Expired once older than AdTimeout, which is 45 minutes.
        return System.currentTimeMillis() - createdAt > AdTimeout.getTimeoutMillis();
    }

    /**
     * Checks if an ad is in use.
     */
    public boolean isInUse() {
        return inUse;
    }

    /**
     * Releases a cached ad for general use.
     * Used when every cached ad is in use, so they can be handed out again.
     */
    public void release() {
        inUse = false;
    }
}
