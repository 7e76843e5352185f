/*
 * Sweeps a shimmer gradient across a View that also implements Shimmerable by animating its
 * gradientX property. startShimmer builds an ObjectAnimator from 0 to the view's width, or the
 * reverse. It starts the animator at once if the view is already shimmering, and otherwise hands
 * the start to the view's setup callback. The animator field is the only shared state: isAnimating
 * reads it to ignore a second start, and the end listener clears it.
 */
package com.galsalin.mobi.nativeadsdk.modules.battery.shimmer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

public class ShimmerAnimator {

    private ObjectAnimator animator;

    /**
     * With the default infinite repeat the sweep never ends by itself, so the end listener runs
     * only when the animator is stopped from outside.
     */
    private int repeatCount = ValueAnimator.INFINITE;
    private long duration = 1000;
    private long startDelay = 0;
    // 1 runs the gradient from right to left
    private int direction = 0;
    private Animator.AnimatorListener animatorListener;


    public <V extends View & Shimmerable> void startShimmer(final V view) {
        if (isAnimating()) {
            return;
        }

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);
                float startValue = 0;
                // Width is read when the runnable runs, not when startShimmer is called: a view
                // 300 px wide sweeps 0 to 300, or 300 to 0 when direction is 1.
                float endValue = view.getWidth();
                if (direction == 1) {
                    startValue = view.getWidth();
                    endValue = 0;
                }

                // The name is resolved to the view's public setGradientX(float), so renaming that
                // setter breaks the sweep.
                animator = ObjectAnimator.ofFloat(view, "gradientX", startValue, endValue);
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setShimmering(false);
                        // postInvalidateOnAnimation exists only from Jelly Bean on; either call
                        // redraws the view without the gradient.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        }
                        else {
                            view.postInvalidateOnAnimation();
                        }
                        // Clearing the field lets isAnimating report false, so a later
                        // startShimmer can build a new animator.
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                if (animatorListener != null) {
                    animator.addListener(animatorListener);
                }
                animator.start();
            }
        };

        if (!view.isShimmering()) {
            view.setAnimationSetupCallback(new ShimmerHelper.SetupCallback() {
                @Override
                public void onSetup(View target) {
                    runnable.run();
                }
            });
        }
        else {
            runnable.run();
        }
    }

    public boolean isAnimating() {
        // isRunning is false while a start delay is still pending, so this reports false during
        // that delay.
        return animator != null && animator.isRunning();
    }
}
