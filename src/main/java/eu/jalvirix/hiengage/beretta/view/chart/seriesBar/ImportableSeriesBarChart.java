/*
 * Series bar chart for importable data that always shows the trap platform grid image, whatever
 * the mode id, and passes target selection to its own adapter, which is built from the whole
 * layout rather than the bar container.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.adapter.series.ImportableSeriesBarsAdapter;

public class ImportableSeriesBarChart extends BaseSeriesBarChart {

    public ImportableSeriesBarChart(LinearLayout mainView) {
        super(mainView);
        adapter = new ImportableSeriesBarsAdapter(mainView);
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
