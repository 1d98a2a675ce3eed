/*
 * Base for the series bar charts: the constructor finds the grid image and bar container in the
 * given layout and wires an adapter to the container, and setData pairs a grid image, chosen by
 * the subclass through getImageFromSpecialtyMode, with the bar data forwarded to the adapter.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.adapter.series.BaseSeriesBarsAdapter;

import java.util.List;

public abstract class BaseSeriesBarChart {

    /**
     * Static, so every chart instance shares it; each constructor reassigns it from getInstance,
     * and subclasses read it when choosing the grid image.
     */
    static RuntimeStorageManager runtimeStorageManager;
    ImageView gridImageView;
    LinearLayout barChart;
    public BaseSeriesBarsAdapter adapter;

    public BaseSeriesBarChart(LinearLayout mainView) {
        gridImageView = mainView.findViewById(R.id.gridImageView);
        barChart = mainView.findViewById(R.id.barChart);
        adapter = new BaseSeriesBarsAdapter(barChart);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
    }

    public void setData(List<SeriesBarsData> seriesBarsData, Integer modeId, boolean oldDataPresent) {
        // The layout may lack the grid image; then only the bars are updated, and a null list
        // leaves the adapter's bars as they were.
        if (gridImageView != null) {
            gridImageView.setImageDrawable(getImageFromSpecialtyMode(barChart.getContext(), modeId));
        }
        if (seriesBarsData != null) {
            adapter.updateData(seriesBarsData, oldDataPresent);
        }
    }

    public void setSelected(Integer targetNumber) {
        return;
    }

    public abstract Drawable getImageFromSpecialtyMode(Context context, Integer modeId);
}
