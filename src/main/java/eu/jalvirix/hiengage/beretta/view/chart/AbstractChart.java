/*
 * Holds a LineChart for subclasses and runs their setupPlot hook from the constructor, which means
 * the hook runs before any subclass field initializers.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import com.github.mikephil.charting.charts.LineChart;

public abstract class AbstractChart {

    protected LineChart lineChart;

    public AbstractChart(LineChart lineChart) {
        this.lineChart = lineChart;
        setupPlot();
    }

    protected abstract void setupPlot();

}
