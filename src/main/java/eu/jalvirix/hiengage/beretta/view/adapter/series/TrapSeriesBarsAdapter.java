/*
 * Draws each series bar as the base adapter does, then fills it from barsData with the platform
 * and target number labels, colours that mark the selected shot, and the direction as an image or
 * as blank text. Indices beyond barsData get a placeholder built from the index, so every bar is
 * still drawn.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;

public class TrapSeriesBarsAdapter extends BaseSeriesBarsAdapter {

    public TrapSeriesBarsAdapter(LinearLayout layout) {
        super(layout);
    }

    @Override
    protected void drawItem(int i) {
        super.drawItem(i);
        ViewHolder item = getBarAtPosition(i);

        SeriesBarsData data;
        // A placeholder from the index replaces data past the end of barsData, so the labels below
        // still get text.
        try {
            data = barsData.get(i);
        } catch (IndexOutOfBoundsException e) {
            data = new SeriesBarsData(i);
        }

        // The null check must come first, because comparing i with a null selectedShot would throw
        // on unboxing; the selected bar gets a primary-colour background with white text and every
        // other bar the inverse, so a redraw clears an old selection.
        if(selectedShot != null && i == selectedShot) {
            item.platform.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            item.platform.setTextColor(ContextCompat.getColor(context, R.color.white));
            item.shot_number.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            item.shot_number.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            item.platform.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            item.platform.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            item.shot_number.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            item.shot_number.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        // The platform label is made visible for every bar, placeholders included.
        item.platform.setVisibility(View.VISIBLE);
        item.platform.setText(data.platform + "");
        item.shot_number.setText(data.targetNumber + "");

        // Same split as in the paged adapter, but the image comes from
        // ChartUtils.getImageFromShotType as a drawable.
        switch (data.direction) {

            case DEFAULT:
            case LEFT:
            case CENTER:
            case RIGHT:
            case GOING_AWAY:
            case QUARTERING_GOING_AWAY_R:
            case CROSSING_R:
            case QUARTERING_INCOMER_R:
            case INCOMER:
            case QUARTERING_INCOMER_L:
            case CROSSING_L:
            case QUARTERING_GOING_AWAY_L:
            case TEAL:
                item.direction_tv.setVisibility(View.INVISIBLE);
                item.direction_img.setVisibility(View.VISIBLE);
                item.direction_img.setImageDrawable(ChartUtils.getImageFromShotType(context, data.direction));
                break;
            case HIGH1:
            case HIGH2:
                item.direction_img.setVisibility(View.INVISIBLE);
                item.direction_tv.setVisibility(View.VISIBLE);
                item.direction_tv.setText("");
                break;
            case LOW1:
            case LOW2:
                item.direction_img.setVisibility(View.INVISIBLE);
                item.direction_tv.setVisibility(View.VISIBLE);
                item.direction_tv.setText("");
                break;
        }
    }
}
