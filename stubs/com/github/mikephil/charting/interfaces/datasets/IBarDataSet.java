package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart's IBarDataSet: the type bar data is built from; BarDataSet is its one
 * kind.
 */
public interface IBarDataSet {
}
