/*
 * Strips the base bar drawing down to result colour, repetition markers and machine name:
 * direction, platform and shot number are hidden for every bar.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.view.View;
import android.widget.LinearLayout;

import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;

public class ImportableSeriesBarsAdapter extends BaseSeriesBarsAdapter {
    public ImportableSeriesBarsAdapter(LinearLayout parent) {
        super(parent);
    }

    @Override
    public void drawItem(int position){
        super.drawItem(position);
        ViewHolder item =  barsView.get(position);

        item.directionContainer.setVisibility(View.GONE);
        item.platform.setVisibility(View.GONE);
        item.shot_number.setVisibility(View.GONE);

        //Draw others
        SeriesBarsData data = barsData.get(position);
        // The entry is read with no placeholder fallback, so barsData needs an entry for every
        // drawn position.
        if(data.machineName != null) {
            item.machineName.setVisibility(View.VISIBLE);
            item.machineName.setText(data.machineName);
        }
    }
}
