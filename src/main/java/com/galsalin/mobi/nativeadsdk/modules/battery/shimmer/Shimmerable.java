/*
 * Lets ShimmerAnimator switch a view's shimmer on and off and wait for its setup callback.
 */
package com.galsalin.mobi.nativeadsdk.modules.battery.shimmer;

public interface Shimmerable {
    void setShimmering(boolean shimmering);
    boolean isShimmering();
    void setAnimationSetupCallback(ShimmerHelper.SetupCallback callback);
}
