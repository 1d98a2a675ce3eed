/*
 * Extends ArrayAdapter so a spinner can treat its first item as a hint and its last item as a
 * footer. In the drop-down list the hint is drawn in the hint colour and the footer in bold black,
 * while every other item is plain black; the closed spinner greys only the hint. Both roles are on
 * by default, and the two setters turn them off, which changes only how the first and last
 * positions are styled.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;

import java.util.List;

public class SpinnerAdapter<T> extends ArrayAdapter {

    /**
     * While true, the last item is styled as a footer in the drop-down.
     */
    private boolean isFooterEnabled = true;
    private boolean isHeaderEnabled = true;
    public SpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    public SpinnerAdapter(@NonNull Context context, int resource, @NonNull Object[] objects) {
        super(context, resource, objects);
    }

    public void setFooterEnabled(boolean footerEnabled) {
        isFooterEnabled = footerEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        isHeaderEnabled = headerEnabled;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The header check runs first, so with a single item and both roles enabled, position 0 is
        // drawn as the header.
        if (position == 0 && isHeaderEnabled) {
            View view = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) view;
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
            return view;
        }

        else {
            // getCount() - 1 is the last item; with the header off and only one item, position 0
            // is styled as the footer.
            if (isFooterEnabled && position == getCount() - 1) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                return view;
            }

            else {
                // Passes null instead of convertView, so a fresh view is inflated rather than
                // reusing one that the header or footer branch styled.
                View view = super.getDropDownView(position, null, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                return view;
            }
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only the hint position is recoloured in the closed spinner, and only when the view is a
        // TextView; other positions keep the layout's own colour.
        if ((view instanceof TextView) && (position == 0) && isHeaderEnabled) {
            TextView tv = (TextView) view;
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
        }
        return view;
    }
}
