package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's YAxis: a vertical axis (left or right of the data), with its limit
 * lines.
 */
public class YAxis extends AxisBase {

    /**
     * The axis a data set's values are measured on.
     */
    public enum AxisDependency { LEFT, RIGHT }

    private final List<LimitLine> limitLines = new ArrayList<>();

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
