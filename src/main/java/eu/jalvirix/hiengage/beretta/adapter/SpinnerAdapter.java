package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;

import java.util.List;

/**
 * <h1>SpinnerAdapter.java</h1>
 *
 * It manages the different spinners through all the app
 */
public class SpinnerAdapter<T> extends ArrayAdapter {
    /**
     * Control whether the footer is enabled
     */
    private boolean isFooterEnabled = true;
    /**
     * Control whether the header is enabled
     */
    private boolean isHeaderEnabled = true;

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    /**
     * Enables footer
     *
     * @param isFooterEnabled true if the footer has to be displayed, false otherwise
     */
    public void setFooterEnabled(boolean isFooterEnabled) {
        this.isFooterEnabled = isFooterEnabled;
    }

    /**
     * Enables header
     *
     * @param isHeaderEnabled true if the header has to be displayed, false otherwise
     */
    public void setHeaderEnabled(boolean isHeaderEnabled) {
        this.isHeaderEnabled = isHeaderEnabled;
    }

    /**
     * Manages the view of the different elements of the adapter
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        // The header check comes first, so with a single item and both flags set, item 0 is styled
        // as the header.
        if (position == 0 && isHeaderEnabled) {
            view = super.getDropDownView(position, convertView, parent);
            TextView tv = ((TextView) view);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
        } else if (isFooterEnabled && position == getCount() - 1) {
            view = super.getDropDownView(position, convertView, parent);
            TextView tv = ((TextView) view);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        } else {
            // Passing null forces a fresh view, so a recycled header or footer style cannot leak
            // into an ordinary item.
            view = super.getDropDownView(position, null, parent);
            ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.NORMAL);
            ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        }
        return view;
    }

    /**
     * Manages the view of the different elements of the adapter
     *
     * @return the view selected
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            // Only the header color is set here, never reset, so a recycled view can keep the hint
            // color for another position.
            if (position == 0 && isHeaderEnabled) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            }
        }
        return view;
    }
}
