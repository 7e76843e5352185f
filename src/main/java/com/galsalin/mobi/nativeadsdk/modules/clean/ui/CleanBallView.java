/*
 * A custom view that draws a circular water gauge. Setters store a value and invalidate, and
 * onDraw rebuilds everything from the fields. onDraw clips two sine waves to the inner circle at a
 * height set by waterLevelRatio, strokes an optional ring, then centres the percentage text.
 */
package com.galsalin.mobi.nativeadsdk.modules.clean.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The memory ball: a circle filled with water up to a level, with a moving wave on top and the
 * memory percentage in the middle. BallAnimator drives "waterLevelRatio", "memoryPercentage" and
 * "waveShiftRatio" by name.
 */
public class CleanBallView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    /**
     * Kept in 0..1 by its setter: 0 is empty and 1 is full.
     */
    private float waterLevelRatio;
    private float waveShiftRatio;
    private int memoryPercentage;
    private boolean showWave;
    /**
     * Insets shrink the ball from the view's edges before the ring width is subtracted.
     */
    private float borderInsetX;
    private float borderInsetY;

    public CleanBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
        behindWavePaint.setColor(Color.argb(0x40, 0x3c, 0xb3, 0xff));
        frontWavePaint.setColor(Color.argb(0x80, 0x4d, 0xb9, 0xf1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setMemoryPercentage(int memoryPercentage) {
        this.memoryPercentage = memoryPercentage;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        // Out-of-range values are clamped; e.g. 1.3 becomes 1 and −0.2 becomes 0.
        this.waterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    /**
     * Not clamped: the sine has period 1 in this unit, so a shift of 1.25 draws the same as 0.25.
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    /** The ring around the ball: its inset from the edge, its width and colour. */
    public void setBorder(int insetX, int insetY, int width, int color) {
        borderInsetX = insetX;
        borderInsetY = insetY;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setTextStyle(int color, int sizeSp) {
        textPaint.setColor(color);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveColors(int behindColor, int frontColor) {
        behindWavePaint.setColor(behindColor);
        frontWavePaint.setColor(frontColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Fits the circle inside the inset box less the ring; e.g. a 300×300 view with insets 10
        // and ring 4 gives min(280, 280)/2 − 4 = 136.
        float radius = Math.min(getWidth() - 2 * borderInsetX, getHeight() - 2 * borderInsetY) / 2f - border;
        // A view too small for the insets and ring draws nothing at all, not even the text.
        if (radius <= 0) {
            return;
        }
        if (showWave) {
            clip.reset();
            clip.addCircle(cx, cy, radius, Path.Direction.CW);
            // save, clip and restore confine only the waves to the circle; the ring and text drawn
            // after are not clipped.
            canvas.save();
            canvas.clipPath(clip);
            // The water line moves from the bottom of the circle at ratio 0 (cy + radius) to the
            // top at 1 (cy − radius); 0.5 puts it at cy.
            float level = cy + radius - 2 * radius * waterLevelRatio;
            // The behind wave is shifted a quarter period from the front one, so their crests do
            // not line up; amplitude is radius/12.
            drawWave(canvas, cx - radius, 2 * radius, level, radius / 12f, waveShiftRatio + 0.25f, behindWavePaint);
            drawWave(canvas, cx - radius, 2 * radius, level, radius / 12f, waveShiftRatio, frontWavePaint);
            canvas.restore();
        }
        if (border > 0) {
            // The stroke is centred on radius + border/2, so the ring covers radius to radius +
            // border, just outside the water.
            canvas.drawCircle(cx, cy, radius + border / 2f, borderPaint);
        }
        // Shifting the baseline by −(descent + ascent)/2 centres the text vertically on cy.
        canvas.drawText(memoryPercentage + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    /**
     * Builds a closed shape from the view's bottom up to a sine line across the given width, and
     * fills it, so everything below the wave is water.
     */
    private void drawWave(Canvas canvas, float left, float width, float level, float amplitude, float shift, Paint paint) {
        wave.reset();
        // Starting at the bottom lets close() seal the area under the wave.
        wave.moveTo(left, getHeight());
        // Samples every 4 px; when width is not a multiple of 4 the last sample falls short, and
        // the following lineTo reaches the right edge.
        for (int x = 0; x <= width; x += 4) {
            // x/width runs one full period across the ball; shift is added in periods, not pixels.
            double angle = 2 * Math.PI * (x / width + shift);
            wave.lineTo(left + x, (float) (level + amplitude * Math.sin(angle)));
        }
        wave.lineTo(left + width, getHeight());
        wave.close();
        canvas.drawPath(wave, paint);
    }
}
