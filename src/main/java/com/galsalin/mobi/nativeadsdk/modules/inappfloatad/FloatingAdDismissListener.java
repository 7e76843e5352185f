/*
 * Callback fired when a floating ad view goes away, with whether the ad was clicked.
 */
package com.galsalin.mobi.nativeadsdk.modules.inappfloatad;

public interface FloatingAdDismissListener {
    void onDismissed(boolean adClicked);
}
