/*
 * Binds series data to 25 fixed bar views found by id inside a LinearLayout, rather than through a
 * RecyclerView. Bars are wrapped in ViewHolders once at construction, in id order, so list index i
 * always means bar i+1. updateData replaces the data and redraws all 25 bars; drawItem hides every
 * optional decoration, then sets shot number, result colour and repetition markers, and subclasses
 * call it first before showing their own parts. setSelected redraws the old and new selected bars.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;

import java.util.ArrayList;
import java.util.List;

public class BaseSeriesBarsAdapter {

    /**
     * Package-private so subclasses in this package read entries by bar position; may hold more or
     * fewer than 25 items.
     */
    List<SeriesBarsData> barsData = new ArrayList<>();
    /**
     * One holder per bar, 25 in all, filled only by the constructor.
     */
    protected List<ViewHolder> barsView = new ArrayList<>();
    /**
     * Series-wide flag set by updateData; when true every bar shows its repetition counters.
     */
    protected boolean seriesHasReps;
    /**
     * Null until the first setSelected call.
     */
    protected Integer selectedShot;
    protected Context context;

    public BaseSeriesBarsAdapter(LinearLayout parent){
        context = parent.getContext();

        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_01)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_02)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_03)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_04)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_05)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_06)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_07)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_08)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_09)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_10)));

        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_11)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_12)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_13)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_14)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_15)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_16)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_17)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_18)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_19)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_20)));

        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_21)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_22)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_23)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_24)));
        barsView.add(new ViewHolder(parent.findViewById(R.id.barChart_item_25)));

        // Fills 25 placeholder entries but draws nothing; bars keep their layout state until
        // updateData or setSelected runs.
        clearAll();
    }

    public int getNumberOfShots(){
        return barsData.size();
    }

    /**
     * barData must be non-null; entries beyond 25 are stored and counted by getNumberOfShots but
     * never drawn.
     */
    public void updateData(List<SeriesBarsData> barData, boolean hasReps){
        this.seriesHasReps = hasReps;
        barsData.clear();
        barsData.addAll(barData);
        drawAll();
    }

    protected void drawAll(){
        // Always draws all 25 bars whatever the data size; drawItem supplies a placeholder for
        // positions past the end of barsData.
        for(int i=0; i<25; i++){
            drawItem(i);
        }
    }

    private void clearAll(){
        barsData.clear();
        for(int i=0; i<25; i++){
            SeriesBarsData item = new SeriesBarsData(i);
            barsData.add(item);
        }
    }

    private void clear(int i){
        // Resets entry i to a placeholder, inserting when the list is too short; i must not exceed
        // the list size, or add throws.
        SeriesBarsData item = new SeriesBarsData(i);
        if(barsData.size() <= i || barsData.get(i) == null){
            barsData.add(i, item);
        } else {
            barsData.set(i, item);
        }
    }

    /**
     * position must be 0 to 24; there is no fallback here.
     */
    protected ViewHolder getBarAtPosition(int position){
        return barsView.get(position);
    }

    protected void drawItem(int position){
        ViewHolder item =  getBarAtPosition(position);

        // Hide every optional decoration first so nothing from an earlier draw stays visible;
        // subclasses re-show what they need after calling this.
        item.clayGroupIcon.setVisibility(View.GONE);
        item.clayTypeIcon.setVisibility(View.GONE);
        item.direction_tv.setVisibility(View.INVISIBLE);
        item.direction_img.setVisibility(View.INVISIBLE);
        item.machineName.setVisibility(View.GONE);
        item.repContainer.setVisibility(View.GONE);
        item.secondShotTV.setVisibility(View.INVISIBLE);
        item.repetitionTV.setVisibility(View.GONE);

        SeriesBarsData _data;
        try {
            _data = barsData.get(position);
        } catch (IndexOutOfBoundsException e){
            _data = new SeriesBarsData(position);
        }

        item.shot_number.setText(_data.targetNumber + "");

        switch (_data.result) {
            case DEFAULT:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGray));
                break;
            // Falls through: a second-shot hit shows the second-shot label and then takes the same
            // green background as a first-shot hit.
            case POSITIVE_SECOND_SHOT:
                item.secondShotTV.setVisibility(View.VISIBLE);
            case POSITIVE_FIRST_SHOT:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                break;
            case NEGATIVE:
                item.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                break;
        }

        // Per-bar marker, independent of the series-wide counters below.
        if(_data.hasReps){
            item.repetitionTV.setVisibility(View.VISIBLE);
        } else {
            item.repetitionTV.setVisibility(View.GONE);
        }

        // Counters appear on every bar once the series has repetitions, blank where a count is
        // zero or null.
        if(seriesHasReps){
            item.repContainer.setVisibility(View.VISIBLE);
            item.fstRepContainer.setText(emptyIfZero(_data.firstReps));
            item.sndRepContainer.setText(emptyIfZero(_data.secondReps));
            item.msdRepContainer.setText(emptyIfZero(_data.lostReps));
        } else {
            item.repContainer.setVisibility(View.GONE);
        }
    }

    /**
     * null or 0 gives an empty string; 3 gives "+3".
     */
    protected String emptyIfZero(Integer value){
        if(value == null || value == 0){
            return "";
        } else {
            return "+"+value;
        }
    }

    /**
     * Looks up every child view of one bar once, so drawItem avoids repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView platform;
        public TextView clayGroupIcon;
        public LinearLayout directionContainer;
        public TextView clayTypeIcon;
        public TextView direction_tv;
        public ImageView direction_img;
        public TextView machineName;
        public View background;
        public TextView secondShotTV;
        public TextView repetitionTV;
        public TextView shot_number;
        public LinearLayout repContainer;
        public TextView fstRepContainer;
        public TextView sndRepContainer;
        public TextView msdRepContainer;


        public ViewHolder(View containerView) {

            platform = (TextView) containerView.findViewById(R.id.platform);

            clayGroupIcon = (TextView) containerView.findViewById(R.id.clayGroupIcon);
            directionContainer = (LinearLayout) containerView.findViewById(R.id.directionContainer);
            clayTypeIcon = (TextView) containerView.findViewById(R.id.clayTypeIcon);
            direction_tv = (TextView) containerView.findViewById(R.id.direction_tv);
            direction_img = (ImageView) containerView.findViewById(R.id.direction_img);
            machineName = (TextView) containerView.findViewById(R.id.machineName);
            background = containerView.findViewById(R.id.background);
            secondShotTV = (TextView) containerView.findViewById(R.id.secondShotTV);
            repetitionTV = (TextView) containerView.findViewById(R.id.repetitionTV);
            shot_number = (TextView) containerView.findViewById(R.id.shot_number);
            repContainer = (LinearLayout) containerView.findViewById(R.id.repContainer);
            fstRepContainer = (TextView) containerView.findViewById(R.id.fstRepContainer);
            sndRepContainer = (TextView) containerView.findViewById(R.id.sndRepContainer);
            msdRepContainer = (TextView) containerView.findViewById(R.id.msdRepContainer);

        }
    }

    /**
     * Redraws the previously selected bar with selectedShot set to -1, then stores and redraws the
     * new one; position must be non-null and 0 to 24, as it is unboxed and indexes barsView.
     */
    public void setSelected(Integer position) {
        if(selectedShot != null){
            int _selected = selectedShot;
            selectedShot = -1;
            drawItem(_selected);
        }

        this.selectedShot = position;
        drawItem(position);
    }
}
