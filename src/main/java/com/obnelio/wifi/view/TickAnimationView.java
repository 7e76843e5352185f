/*
 * Draws a stroked green circle and a check mark, both sized to the view's smaller side.
 * startTickAnimation animates progress from 0 to 1 over 600 ms, and each frame redraws with only
 * the first progress-fraction of the check's length. The circle is always drawn in full, so before
 * the animation runs only the circle is visible.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/** A circle with a check mark that draws itself in when the connect has succeeded. */
public class TickAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path drawn = new Path();
    /**
     * This is the fraction, from 0 to 1, of the check path's length that gets drawn. It stays 0
     * until an animation updates it.
     */
    private float progress;

    public TickAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
    }

    public void startTickAnimation() {
        // Each call builds and starts a new animator, beginning again from 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked example: a 240x120 view gives size 120 and a stroke width of 10. The circle
        // radius is 60 - 10 = 50, so the outer edge of the stroke at 55 stays inside the view.
        float size = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(size / 12f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - size / 12f, paint);
        tick.reset();
        // The three points, as multiples of size from the center, are (-0.22, 0), (-0.05, +0.17)
        // and (+0.24, -0.15). Because y grows downward, the line dips to the lower middle and then
        // rises to the upper right.
        tick.moveTo(getWidth() / 2f - size * 0.22f, getHeight() / 2f);
        tick.lineTo(getWidth() / 2f - size * 0.05f, getHeight() / 2f + size * 0.17f);
        tick.lineTo(getWidth() / 2f + size * 0.24f, getHeight() / 2f - size * 0.15f);
        // With forceClosed false, only the two strokes are measured. getSegment appends the first
        // length*progress of the path to drawn; for example, progress 0.5 draws half the total
        // length.
        PathMeasure measure = new PathMeasure(tick, false);
        // drawn has to be cleared here because getSegment appends, and skipping the reset would
        // pile up segments from earlier frames.
        drawn.reset();
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
