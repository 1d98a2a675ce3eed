/*
 * Draws a strip of series bars in pages of 25 bars each, reusing the same 25 bar views for every
 * page. A data index maps onto a view by its remainder. changePage moves and clamps currentPage
 * against totalPages, which callers set, then redraws the page through drawAll. drawAll calls
 * drawItem once for each data index on the page. Each bar shows the platform, the direction, a
 * double marker, the clay type, the machine name, a result colour and a repetition marker. Indices
 * past the end of barsData get placeholder data built from the index.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.series;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;

public class PagedSeriesBarsAdapter extends BaseSeriesBarsAdapter {

    /**
     * Zero-based page index; drawAll draws data indices currentPage*25 through currentPage*25+24.
     */
    public int currentPage = 0;
    /**
     * Set by callers, not derived from barsData here; changePage clamps against it and isLastPage
     * compares with totalPages-1.
     */
    public int totalPages = 1;

    public PagedSeriesBarsAdapter(LinearLayout layout) {
        super(layout);
    }


    @Override
    protected ViewHolder getBarAtPosition(int i) {
        // Maps a data index onto one of the 25 reused views, e.g. index 57 on page 2 lands on bar
        // 7, so barsView must hold at least 25 entries.
        i = i % 25;
        Log.d("PagedSeriesBarsAdapter", "getBarAtPosition " + i);
        return barsView.get(i);
    }

    public void changePage(int direction) {
        // Moves by direction, e.g. -1 or +1, then clamps below zero to 0 and at or past totalPages
        // to the last page; with currentPage 3, totalPages 4 and direction +1, 4 is clamped back
        // to 3.
        currentPage = currentPage + direction;
        if(currentPage<0){
            currentPage=0;
        }
        if(currentPage>=totalPages){
            currentPage = totalPages-1;
        }
        // The page is redrawn even when clamping left currentPage unchanged.
        drawAll();
    }

    public boolean isLastPage(){
        return (currentPage==totalPages-1);
    }

    public boolean isFirstPage(){
        return (currentPage==0);
    }

    @Override
    protected void drawAll() {
        // Draws every slot of the page, including slots past the end of barsData, so views drawn
        // for an earlier page are overwritten with the placeholder look; e.g. page 1 draws indices
        // 25 to 49.
        for(int i=currentPage*25; i<(currentPage+1)*25;i++) {
            drawItem(i);
        }
    }

    @Override
    protected void drawItem(int i) {
        // The base drawing runs first, so the settings below take effect over it on the same view.
        super.drawItem(i);
        ViewHolder item = getBarAtPosition(i);
        SeriesBarsData data;

        Log.d("PagedSeriesBarsAdapter", "drawItem " + i);

        // Optional markers start hidden so a reused view keeps no marks from the bar drawn in it
        // before; later branches show them again when the data calls for it.
        item.clayGroupIcon.setVisibility(View.INVISIBLE);
        item.clayTypeIcon.setVisibility(View.INVISIBLE);
        item.machineName.setVisibility(View.INVISIBLE);

        try {
            // Past the end of barsData a placeholder built from the index stands in, so the rest
            // of the method always has an object to read.
            data = barsData.get(i);
        } catch (IndexOutOfBoundsException e) {
            data = new SeriesBarsData(i);
        }


        // An index at or above the data size, e.g. 30 with 30 items, hides the platform label.
        if(isOverTheDataSize(i)) {
            item.platform.setVisibility(View.INVISIBLE);
        } else {
            item.platform.setVisibility(View.VISIBLE);
            item.platform.setText(data.platform + "");
        }

        // Directions that have an image show it from ChartUtils.getImageFromShotType2, while high
        // and low directions hide the image and show empty text instead.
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
                item.direction_img.setImageBitmap(ChartUtils.getImageFromShotType2(context, data.direction));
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

        if (data.isDouble) {
            item.clayGroupIcon.setVisibility(View.VISIBLE);
            item.clayGroupIcon.setText("D");
        } else {
            item.clayGroupIcon.setVisibility(View.INVISIBLE);
        }

        // Clay type is shown only for real data indices; a background of -1 hides the icon again
        // right after it was made visible, though its text is still set.
        if (data.clayType != null ) {
            if(!isOverTheDataSize(i)) {
                item.clayTypeIcon.setVisibility(View.VISIBLE);
                if (data.clayType.background != -1)
                    item.clayTypeIcon.setBackground(ContextCompat.getDrawable(context, data.clayType.background));
                else
                    item.clayTypeIcon.setVisibility(View.INVISIBLE);
                item.clayTypeIcon.setText(data.clayType.icon);

            }
        }

        // se dato, visualizzare il nome della macchina in uso
        if (data.machineName != null) {
            item.machineName.setVisibility(View.VISIBLE);
            item.machineName.setText(data.machineName);
        }

        // POSITIVE_SECOND_SHOT has no break, so it shows the second-shot label and falls through
        // to the green background of POSITIVE_FIRST_SHOT; any value not listed leaves the
        // background as it was.
        switch (data.result) {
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

        // GONE, unlike the INVISIBLE used elsewhere here, also frees the label's layout space.
        if(data.hasReps) {
            item.repetitionTV.setVisibility(View.VISIBLE);
        } else {
            item.repetitionTV.setVisibility(View.GONE);
        }
    }

    private boolean isOverTheDataSize(int itemPosition) {
        // True for any index at or past the size; with an empty list every index counts as over.
        return itemPosition > barsData.size() - 1;
    }
}
