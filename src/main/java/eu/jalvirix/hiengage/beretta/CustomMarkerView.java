package eu.jalvirix.hiengage.beretta;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker shown over a tapped chart entry: writes the entry's data label (such as "12m") in the
 * layout's text view, centred above the point.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    /**
     * Entries without data show an empty marker.
     */
    @Override
    public void refreshContent(Entry e) {
        tvContent.setText(e.getData() != null ? e.getData().toString() : "");
        super.refreshContent(e);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height, so it sits centred
        // above the point. For example, width 80 and height 40 give the offset (-40, -40).
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
