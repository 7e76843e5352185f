package hybrid.cache;

import hybrid.api.HybridNativeAd;
import hybrid.api.PlacementKey;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches native ads per placement.
 */
public class AdCache {

    private static AdCache instance = new AdCache();
    /**
     * Keyed by PlacementKey objects, so callers must pass equal keys; HybridAdPlacement constants
     * compare by identity.
     */
    private HashMap<PlacementKey, RingBuffer<CacheEntry>> adsByPlacement = new HashMap<>();

    public static AdCache getInstance() {
        return instance;
    }

    /**
     * Cache native ad.
     */
    public void addNativeAd(PlacementKey placementKey, HybridNativeAd nativeAd) {
        RingBuffer<CacheEntry> ads = adsByPlacement.get(placementKey);

        if (ads == null) {
            // keeps at most 5 native ads for each placement
            ads = new RingBuffer<>(5);
            adsByPlacement.put(placementKey, ads);
        }
        // When the buffer is full, the oldest entry is overwritten, not rejected.
        ads.add(new CacheEntry(nativeAd));
    }

    /**
     * Checks if a similar native ad is cached for a placement.
     * @return True if cached.
     */
    public boolean containsNativeAd(PlacementKey placementKey, HybridNativeAd nativeAd) {
        // Expired entries are pruned while scanning, but only up to the first match.
        RingBuffer<CacheEntry> ads = adsByPlacement.get(placementKey);
        if (ads != null) {
            for (Iterator<CacheEntry> iterator = ads.iterator(); iterator.hasNext(); ) {
                CacheEntry ad = iterator.next();
                if (ad.isExpired()) {
                    iterator.remove();
                } else if (ad.matches(nativeAd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if a cache is empty for a placement.
     * @return True if empty.
     */
    public boolean isEmptyFor(PlacementKey placementKey) {
        // Expired entries are dropped first, so a placement holding only expired ads reports
        // empty.
        RingBuffer<CacheEntry> ads = adsByPlacement.get(placementKey);
        if (ads != null) {
            for (Iterator<CacheEntry> iterator = ads.iterator(); iterator.hasNext(); ) {
                CacheEntry ad = iterator.next();
                if (ad.isExpired()) {
                    iterator.remove();
                }
            }
            if (ads.size() > 0)
                return false;
        }
        return true;
    }

    /**
     * Gives native ad for placement.
     * @return A cached native ad, or null if none is cached.
     */
    public synchronized HybridNativeAd pollNativeAd(PlacementKey placementKey) {
        // The first pass prefers an entry not yet handed out and drops expired ones. If every
        // remaining entry is in use, all are released and the oldest is handed out again. Returns
        // null when nothing remains.
        RingBuffer<CacheEntry> ads = adsByPlacement.get(placementKey);

        if (ads != null) {
            for (Iterator<CacheEntry> iterator = ads.iterator(); iterator.hasNext(); ) {
                CacheEntry ad = iterator.next();
                if (ad.isExpired()) {
                    iterator.remove();
                } else if (!ad.isInUse()) {
                    return ad.take();
                }
            }

            // Release for use again
            for (CacheEntry ad : ads) {
                ad.release();
            }

            // Again check ads
            for (Iterator<CacheEntry> iterator = ads.iterator(); iterator.hasNext(); ) {
                CacheEntry ad = iterator.next();
                return ad.take();
            }
        }

        return null;
    }
}
