/*
 * Shows a shimmer over a Button's text by passing all shimmer state to a ShimmerHelper built from
 * the button's text paint and layout attributes. ShimmerAnimator drives the button through the
 * gradientX property and the Shimmerable methods. Text color changes become the helper's primary
 * color, size changes reach it through updateSize, and onDraw lets it prepare the paint before the
 * normal text drawing.
 */
package com.galsalin.mobi.nativeadsdk.modules.battery.shimmer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class ShimmerButton extends Button implements Shimmerable {
    private ShimmerHelper shimmerHelper;

    public ShimmerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is handed the button's own text paint, and its primary color is seeded from
        // the current text color.
        shimmerHelper = new ShimmerHelper(this, getPaint(), attrs);
        shimmerHelper.setPrimaryColor(getCurrentTextColor());
    }

    /**
     * Get the gradient x position. For use by {@link ShimmerAnimator}
     *
     * @return The gradient x position
     */
    @SuppressWarnings("unused")
    public float getGradientX() {
        // Only reached by ShimmerAnimator through the "gradientX" property name, which is why the
        // method looks unused.
        return shimmerHelper.getGradientX();
    }

    /**
     * Set the gradient x position. This method is used by {@link ShimmerAnimator}
     *
     * @param gradientX The gradient x position
     */
    @SuppressWarnings("unused")
    public void setGradientX(float gradientX) {
        shimmerHelper.setGradientX(gradientX);
    }

    @Override
    public void setShimmering(boolean shimmering) {
        shimmerHelper.setShimmering(shimmering);
    }

    @Override
    public boolean isShimmering() {
        return shimmerHelper.isShimmering();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerHelper.SetupCallback callback) {
        shimmerHelper.setAnimationSetupCallback(callback);
    }

    public int getPrimaryColor() {
        return shimmerHelper.getPrimaryColor();
    }

    public void setPrimaryColor(int color) {
        shimmerHelper.setPrimaryColor(color);
    }

    public int getReflectionColor() {
        return shimmerHelper.getReflectionColor();
    }

    public void setReflectionColor(int color) {
        shimmerHelper.setReflectionColor(color);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // TextView's constructor can call this override before shimmerHelper is assigned, so the
        // null check avoids a crash during construction.
        if (shimmerHelper != null) {
            // getCurrentTextColor is used rather than the argument so the color matches the one
            // the text is drawn in.
            shimmerHelper.setPrimaryColor(getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // Same construction-time guard as the int overload; for a color state list, the color for
        // the current state becomes primary.
        if (shimmerHelper != null) {
            shimmerHelper.setPrimaryColor(getCurrentTextColor());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shimmerHelper != null) {
            shimmerHelper.updateSize();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shimmerHelper != null) {
            // Runs before super.onDraw so the helper's changes to the paint are in place when the
            // text is drawn.
            shimmerHelper.drawShimmer();
        }
        super.onDraw(canvas);
    }
}
