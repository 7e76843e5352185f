package com.galsalin.mobi.nativeadsdk.modules.battery.shimmer;

import android.content.Context;
import android.util.AttributeSet;

/** A text with the shimmer of ShimmerButton; its layout gives it a plain text style. */
public class ShimmerTextView extends ShimmerButton {

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
