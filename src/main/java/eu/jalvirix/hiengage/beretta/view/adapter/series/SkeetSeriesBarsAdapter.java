/*
 * Draws each series bar as the base adapter does, then hides the bar's platform label and clears
 * its text, so no platform is shown for any bar.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.view.View;
import android.widget.LinearLayout;

public class SkeetSeriesBarsAdapter extends BaseSeriesBarsAdapter {

    public SkeetSeriesBarsAdapter(LinearLayout layout) {
        super(layout);
    }

    @Override
    protected void drawItem(int i) {
        super.drawItem(i);
        ViewHolder item = getBarAtPosition(i);

        item.platform.setVisibility(View.INVISIBLE);
        item.platform.setText("");

    }
}
