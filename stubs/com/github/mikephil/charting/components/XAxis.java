package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis: the horizontal axis, its labels drawn under the data.
 */
public class XAxis extends AxisBase {

    /**
     * Where the labels go.
     */
    public enum XAxisPosition { BOTTOM }

    /**
     * MPAndroidChart defaults to TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
