/*
 * A view that draws four fixed translucent circles, placed and sized in proportion to its current
 * size, so they scale with any layout.
 */
package com.galsalin.mobi.nativeadsdk.modules.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Decoration of the charging screen: a few translucent bubbles. */
public class BubbleView extends View {
    /**
     * Each row is x and y as fractions of width and height, then radius as a fraction of width;
     * e.g. {0.5, 0.6, 0.08} on a 400×800 view is centred at (200, 480) with radius 32.
     */
    private static final float[][] BUBBLES = {{0.2f, 0.8f, 0.05f}, {0.5f, 0.6f, 0.08f}, {0.8f, 0.75f, 0.04f}, {0.35f, 0.35f, 0.03f}};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x40 is about a quarter opaque.
        paint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] bubble : BUBBLES) {
            canvas.drawCircle(bubble[0] * getWidth(), bubble[1] * getHeight(), bubble[2] * getWidth(), paint);
        }
    }
}
