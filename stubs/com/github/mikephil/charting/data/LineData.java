package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's LineData: the line sets of a chart, drawn in the order added.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData() {
    }

    /**
     * Adds a set; a null set (a series with nothing to draw) is left out.
     */
    public void addDataSet(LineDataSet set) {
        if (set != null) {
            dataSets.add(set);
        }
    }
}
