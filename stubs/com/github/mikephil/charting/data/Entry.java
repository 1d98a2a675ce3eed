package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for MPAndroidChart's Entry: one point of a chart (x, y), with an optional icon drawn at
 * it and an optional object the app keeps with it (a label text here).
 */
public class Entry {

    private float x;
    /**
     * y is final here; the library's Entry has setY.
     */
    private final float y;
    private Drawable icon;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null, null);
    }

    public Entry(float x, float y, Object data) {
        this(x, y, null, data);
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
