/*
 * Series bar chart for trap that always shows the trap platform grid image, ignoring the mode id,
 * sends bar data to a trap adapter built from the whole layout, and forwards target selection to
 * that adapter.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.adapter.series.TrapSeriesBarsAdapter;

public class TrapSeriesBarChart extends BaseSeriesBarChart {

    public TrapSeriesBarChart(LinearLayout mainView) {
        super(mainView);
        adapter = new TrapSeriesBarsAdapter(mainView);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer modeId) {
        return ContextCompat.getDrawable(context, R.drawable.trap_platf2);
    }

    @Override
    public void setSelected(Integer targetNumber) {
        adapter.setSelected(targetNumber);
    }
}
