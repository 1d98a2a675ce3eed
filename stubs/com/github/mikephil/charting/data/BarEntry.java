package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for MPAndroidChart's BarEntry: a bar at x, either one value or a stack of parts drawn
 * one on top of the other (its y is then their sum).
 */
public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float y) {
        this(x, y, null);
    }

    public BarEntry(float x, float y, Drawable icon) {
        super(x, y, icon, null);
        yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    private static float sum(float[] values) {
        float sum = 0f;
        for (float v : values) {
            sum += v;
        }
        return sum;
    }

    /**
     * The stacked parts, bottom first; null for a single-value bar.
     */
    public float[] getYVals() {
        return yVals;
    }
}
