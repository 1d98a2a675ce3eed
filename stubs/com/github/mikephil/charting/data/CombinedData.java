package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's CombinedData: line data and bar data drawn on one chart; its sets
 * are those of both.
 */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData lineData;
    private BarData barData;

    public CombinedData() {
    }

    /**
     * Stores only; the library's setData also recalculates bounds.
     */
    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    @Override
    public List<DataSet<? extends Entry>> getDataSets() {
        List<DataSet<? extends Entry>> all = new ArrayList<>();
        if (lineData != null) {
            all.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            all.addAll(barData.getDataSets());
        }
        return all;
    }
}
