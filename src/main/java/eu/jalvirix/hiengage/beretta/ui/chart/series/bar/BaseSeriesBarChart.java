/*
 * Binds a bar chart to a root layout, finding its grid image and bar container, and hands series
 * data to a bar adapter while the subclass hook getImageFromSpecialtyMode picks the grid image.
 * Subclass constructors call this one and then replace the adapter.
 */
package eu.jalvirix.hiengage.beretta.ui.chart.series.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.series.BaseSeriesBarsAdapter;
import eu.jalvirix.hiengage.beretta.models.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.List;

public abstract class BaseSeriesBarChart {
    /**
     * Static, so every chart instance shares it, and each construction reassigns it from
     * RuntimeStorageManager.getInstance().
     */
    static RuntimeStorageManager runtimeStorageManager;
    public BaseSeriesBarsAdapter adapter;
    LinearLayout barChart;
    ImageView gridImageView;

    public BaseSeriesBarChart(LinearLayout root) {
        gridImageView = root.findViewById(R.id.gridImageView);
        barChart = root.findViewById(R.id.barChart);
        adapter = new BaseSeriesBarsAdapter(barChart);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
    }

    public void setData(List<SeriesBarsData> seriesData, Integer specialtyModeId, boolean animate) {
        // The layout may lack a grid view; the image is only set when it exists.
        if (gridImageView != null)
            gridImageView.setImageDrawable(getImageFromSpecialtyMode(barChart.getContext(), specialtyModeId));

        // Null data leaves the adapter's current bars untouched.
        if (seriesData != null) {
            adapter.updateData(seriesData, animate);
        }
    }

    public abstract Drawable getImageFromSpecialtyMode(Context context, Integer specialtyModeId);

    /**
     * Default is a no-op; only some subclasses forward selection to the adapter.
     */
    public void setSelected(Integer shotNumber) {

    }
}
