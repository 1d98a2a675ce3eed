package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's Transformer: maps chart values to pixels of the content rectangle,
 * for the x window in view and the value range of one y axis.
 */
public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xMax = 1f;
    private float yMin;
    private float yMax = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /**
     * Sets the value ranges that fill the content rectangle; an empty range is widened by one.
     */
    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xMax = xMax > xMin ? xMax : xMin + 1f;
        this.yMin = yMin;
        this.yMax = yMax > yMin ? yMax : yMin + 1f;
    }

    public float getPixelX(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - xMin) / (xMax - xMin) * c.width();
    }

    public float getPixelY(float y) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - yMin) / (yMax - yMin) * c.height();
    }

    /**
     * Value width of one pixel along x (used to scroll the window by a drag).
     */
    public float getXValuePerPixel() {
        return (xMax - xMin) / Math.max(1f, viewPortHandler.getContentRect().width());
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
