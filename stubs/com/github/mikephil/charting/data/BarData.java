package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData: the bar sets of a chart and the bars' width in x units.
 */
public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        this(Arrays.asList(sets));
    }

    public BarData(List<IBarDataSet> sets) {
        for (IBarDataSet set : sets) {
            // BarDataSet is the one kind of IBarDataSet
            dataSets.add((BarDataSet) set);
        }
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
