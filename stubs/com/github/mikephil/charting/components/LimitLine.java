package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's LimitLine: a line across the chart at one value of a y axis.
 */
public class LimitLine {

    private final float limit;
    /**
     * Red here; MPAndroidChart defaults to lighter red.
     */
    private int lineColor = Color.RED;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }
}
