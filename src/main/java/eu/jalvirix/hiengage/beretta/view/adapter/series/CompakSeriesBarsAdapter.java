/*
 * Extends the base bar drawing with platform labels, shot direction, clay type and machine name
 * for each bar. drawItem runs the base version first, which hides these parts, then reads the same
 * entry, with the same placeholder fallback, and shows whichever parts the entry provides.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;

public class CompakSeriesBarsAdapter extends BaseSeriesBarsAdapter {

    public CompakSeriesBarsAdapter(LinearLayout parent) {
        super(parent);
    }

    @Override
    protected void drawItem(int position) {
        super.drawItem(position);
        ViewHolder item =  getBarAtPosition(position);

        // Invisible rather than gone, so bars without a clay type or machine keep the same layout
        // space as those with one.
        item.clayTypeIcon.setVisibility(View.INVISIBLE);
        item.machineName.setVisibility(View.INVISIBLE);

        SeriesBarsData _data;
        try {
            _data = barsData.get(position);
        } catch (IndexOutOfBoundsException e){
            _data = new SeriesBarsData(position);
        }

        // Platform is shown only on the middle bar of each group of five, positions 2, 7, 12, 17
        // and 22.
        if(position % 5 == 2){
            item.platform.setVisibility(View.VISIBLE);
            item.platform.setText(_data.platform + "");
        } else {
            item.platform.setVisibility(View.INVISIBLE);
        }


        // Listed directions draw an image from ChartUtils; HIGH and LOW variants show the text
        // view with empty text instead. Any value not listed keeps the hidden state set by the
        // base.
        switch (_data.direction) {
            case TEAL:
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
                item.direction_tv.setVisibility(View.INVISIBLE);
                item.direction_img.setVisibility(View.VISIBLE);
                item.direction_img.setImageBitmap(ChartUtils.getImageFromShotType2(context, _data.direction));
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

        if(_data.clayType != null){
            item.clayTypeIcon.setVisibility(View.VISIBLE);
            // A background of -1 means no drawable: the icon stays invisible, though its text is
            // still set.
            if(_data.clayType.background != -1) {
                item.clayTypeIcon.setBackground(ContextCompat.getDrawable(context, _data.clayType.background));
            } else {
                item.clayTypeIcon.setVisibility(View.INVISIBLE);
            }
            item.clayTypeIcon.setText(_data.clayType.icon);
        }
        // Shown only when non-null; otherwise it stays invisible from above.
        if(_data.machineName != null){
            item.machineName.setVisibility(View.VISIBLE);
            item.machineName.setText(_data.machineName);
        }


        // Repeats the base result colouring and repetition marker, with the same fall-through from
        // second-shot to green.
        switch (_data.result) {
            case DEFAULT:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGray));
                break;
            case POSITIVE_SECOND_SHOT:
                item.secondShotTV.setVisibility(View.VISIBLE);
            case POSITIVE_FIRST_SHOT:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                break;
            case NEGATIVE:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                break;
        }

        if(_data.hasReps){
            item.repetitionTV.setVisibility(View.VISIBLE);
        } else {
            item.repetitionTV.setVisibility(View.GONE);
        }
    }
}
