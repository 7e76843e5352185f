package com.galsalin.mobi.nativeadsdk.modules.battery.shimmer;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shimmer of a text view: a bright band of the reflection colour, as wide as the view,
 * moved across the text by the gradient x position while shimmering.
 */
public class ShimmerHelper {

    /** Called once the view has a size, so an animation across its width can start. */
    public interface SetupCallback {
        void onSetup(View target);
    }

    private final View view;
    private final Paint paint;
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float gradientX;
    private boolean shimmering;
    private boolean setUp;
    private int primaryColor;
    private int reflectionColor = 0xffffffff;
    private SetupCallback callback;

    public ShimmerHelper(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public boolean isShimmering() {
        return shimmering;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public void setAnimationSetupCallback(SetupCallback callback) {
        this.callback = callback;
        if (setUp && callback != null) {
            callback.onSetup(view);
        }
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        resetGradient();
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        resetGradient();
    }

    /** The view has a new size: the band is made for it, and the setup callback runs the first time. */
    public void updateSize() {
        resetGradient();
        if (!setUp && view.getWidth() > 0) {
            setUp = true;
            if (callback != null) {
                callback.onSetup(view);
            }
        }
    }

    private void resetGradient() {
        float width = view.getWidth();
        gradient = width <= 0 ? null : new LinearGradient(-width, 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor}, new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP);
    }

    /** Before the text is drawn: the band at the gradient x position while shimmering, none otherwise. */
    public void drawShimmer() {
        if (shimmering && gradient != null) {
            matrix.setTranslate(2 * gradientX, 0);
            gradient.setLocalMatrix(matrix);
            paint.setShader(gradient);
        } else {
            paint.setShader(null);
        }
    }
}
