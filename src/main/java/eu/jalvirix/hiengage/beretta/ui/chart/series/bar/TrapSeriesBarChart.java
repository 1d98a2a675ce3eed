package eu.jalvirix.hiengage.beretta.ui.chart.series.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.series.TrapSeriesBarsAdapter;

/**
 * Draws trap series bars over a fixed platform grid and forwards shot selection to its adapter.
 */
public class TrapSeriesBarChart extends BaseSeriesBarChart {

    public TrapSeriesBarChart(LinearLayout root) {
        super(root);
        // The adapter receives the whole root layout, replacing the base adapter built on the bar
        // container.
        adapter = new TrapSeriesBarsAdapter(root);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer specialtyModeId) {

        // The mode id is ignored, so every trap mode gets the same grid image.
        return ContextCompat.getDrawable(context, R.drawable.trap_platf2);

    }

    @Override
    public void setSelected(Integer shotNumber) {
        // Unlike the base no-op, selection reaches the trap adapter.
        adapter.setSelected(shotNumber);
    }
}
