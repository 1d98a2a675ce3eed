package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF: a plain pair of floats, used as an offset (icons, marker)
 * or as a text anchor (0..1 of the text's width and height).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
