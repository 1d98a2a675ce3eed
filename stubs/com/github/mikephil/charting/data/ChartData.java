package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData: the data sets a chart draws, with settings applied to
 * all of them at once.
 */
public class ChartData<S extends DataSet<? extends Entry>> {

    protected final List<S> dataSets = new ArrayList<>();

    public List<S> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return getDataSets().size();
    }

    public S getDataSetByIndex(int index) {
        return getDataSets().get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (S set : getDataSets()) {
            count += set.getValues().size();
        }
        return count;
    }

    /**
     * Works out the sets' bounds again after their entries changed.
     */
    public void notifyDataChanged() {
        for (S set : getDataSets()) {
            set.calcMinMax();
        }
    }

    public void setValueTextColor(int color) {
        for (S set : getDataSets()) {
            set.setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (S set : getDataSets()) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (S set : getDataSets()) {
            set.setDrawValues(enabled);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (S set : getDataSets()) {
            set.setHighlightEnabled(enabled);
        }
    }
}
