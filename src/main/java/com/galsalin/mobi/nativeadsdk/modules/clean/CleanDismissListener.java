package com.galsalin.mobi.nativeadsdk.modules.clean;

/** The clean popup has gone, by an ad click or otherwise. */
public interface CleanDismissListener {
    void onDismiss(boolean adClicked);
}
