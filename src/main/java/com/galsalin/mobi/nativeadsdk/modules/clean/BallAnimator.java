/*
 * Animates a CleanBallView through its properties. A fill set raises the water level and
 * percentage from zero to a target while the wave shifts without end, and a drain set lowers both
 * from a current value to zero. Each create method must run before its start method, since a start
 * call with no set only turns the wave on. Creating again replaces the stored set.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.galsalin.mobi.nativeadsdk.modules.clean.ui.CleanBallView;

import java.util.ArrayList;
import java.util.List;

public class BallAnimator {
    private AnimatorSet fillAnimations;
    private AnimatorSet drainAnimations;
    private CleanBallView ballView;

    public BallAnimator(CleanBallView ballView) {
        this.ballView = ballView;
    }

    public void startDrainAnimation() {
        ballView.setShowWave(true);
        if (drainAnimations != null) {
            drainAnimations.start();
        }
    }

    public void cancelDrainAnimation() {
        // Only a set that has started and is running is cancelled; a missing or idle set is left
        // alone.
        if (drainAnimations != null && drainAnimations.isRunning() && drainAnimations.isStarted()){
            drainAnimations.cancel();
        }
    }

    public void startFillAnimation() {
        ballView.setShowWave(true);
        if (fillAnimations != null) {
            fillAnimations.start();
        }
    }

    public void cancelFillAnimation() {
        if (fillAnimations != null && fillAnimations.isRunning() && fillAnimations.isStarted()){
            fillAnimations.cancel();
        }
    }

    public void createFillAnimation(int targetPercent) {
        List<Animator> animators = new ArrayList<>();

        // Float division turns the percent into a ratio: 75 gives 0.75, where integer 75 / 100
        // would give 0.
        ObjectAnimator waterLevel = ObjectAnimator.ofFloat(ballView, "waterLevelRatio", 0, targetPercent / 100f);
        waterLevel.setDuration(1500);
        waterLevel.setInterpolator(new AccelerateInterpolator());
        animators.add(waterLevel);

        // The property names must match setters on CleanBallView, such as
        // setWaterLevelRatio(float) and setMemoryPercentage(int).
        ObjectAnimator memoryPercentage = ObjectAnimator.ofInt(ballView, "memoryPercentage", 0, targetPercent);
        memoryPercentage.setDuration(1500);
        memoryPercentage.setInterpolator(new AccelerateInterpolator());
        animators.add(memoryPercentage);

        ObjectAnimator waveShift = ObjectAnimator.ofFloat(ballView, "waveShiftRatio", 0, 1);
        // With infinite repeat the fill set never ends on its own; cancelFillAnimation is what
        // stops it.
        waveShift.setRepeatCount(ValueAnimator.INFINITE);
        waveShift.setDuration(1000);
        waveShift.setInterpolator(new LinearInterpolator());
        animators.add(waveShift);


        fillAnimations = new AnimatorSet();
        fillAnimations.playTogether(animators);
    }

    /**
     * The drain has no wave shift, so the whole set ends after 1500 ms.
     */
    public void createDrainAnimation(int currentPercent) {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator waterLevel = ObjectAnimator.ofFloat(ballView, "waterLevelRatio", currentPercent / 100f, 0);
        waterLevel.setDuration(1500);
        waterLevel.setInterpolator(new AccelerateInterpolator());
        animators.add(waterLevel);

        ObjectAnimator memoryPercentage = ObjectAnimator.ofInt(ballView, "memoryPercentage", currentPercent, 0);
        memoryPercentage.setDuration(1500);
        memoryPercentage.setInterpolator(new AccelerateInterpolator());
        animators.add(memoryPercentage);

        drainAnimations = new AnimatorSet();
        drainAnimations.playTogether(animators);
    }
}
