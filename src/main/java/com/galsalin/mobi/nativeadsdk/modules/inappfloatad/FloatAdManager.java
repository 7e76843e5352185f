/*
 * A shared singleton holding a set of FloatAdListener instances. Listeners can be removed one at a
 * time, or all at once with release.
 */
package com.galsalin.mobi.nativeadsdk.modules.inappfloatad;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The floating-ad window of old systems (below API 21) and who listens to it. */
public class FloatAdManager {
    private static FloatAdManager instance;
    /**
     * Only getInstance is synchronized; access to this HashSet is not.
     */
    private final Set<FloatAdListener> listeners = new HashSet<>();

    public interface FloatAdListener {
    }

    public static synchronized FloatAdManager getInstance(Context context) {
        if (instance == null) {
            // The context argument is not used.
            instance = new FloatAdManager();
        }
        return instance;
    }

    public void removeListener(FloatAdListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        // The instance stays alive after release; only its listeners are dropped.
        listeners.clear();
    }
}
