/*
 * Supplies the rows of a spinner in which position 0 can act as a header and the last position as
 * a footer, each switched on or off by its own flag. getDropDownView builds every open-list row by
 * inflating a fresh layout: the header gets the hint colour, the footer gets bold black text, and
 * the other rows are prefixed with their position number. getView uses the standard ArrayAdapter
 * view for the closed spinner and only recolours the header. Both flags start true, so the setters
 * must be called before the list is shown to change the styling.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerIssueAdapter<T> extends ArrayAdapter {

    /**
     * Only the List-taking constructor with no text view id fills this copy; getDropDownView reads
     * the adapter's own items, whichever constructor built it.
     */
    private List<T> items;
    /**
     * Footer means the item at getCount() - 1, so it follows the adapter's current count.
     */
    private boolean isFooterEnabled = true;
    /**
     * Header means position 0, in both the drop-down and the closed view.
     */
    private boolean isHeaderEnabled = true;

    public SpinnerIssueAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SpinnerIssueAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerIssueAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public SpinnerIssueAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerIssueAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        // A separate copy; later changes made through ArrayAdapter's add or remove do not reach it.
        items = new ArrayList<>(objects);
    }

    public SpinnerIssueAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public void setFooterEnabled(boolean isFooterEnabled) {
        this.isFooterEnabled = isFooterEnabled;
    }

    public void setHeaderEnabled(boolean isHeaderEnabled) {
        this.isHeaderEnabled = isHeaderEnabled;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view;
        // The header check comes first, so a single-item list with both flags on shows its only
        // item as a header.
        if (position == 0 && isHeaderEnabled) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            textView.setTypeface(((TextView) view).getTypeface(), Typeface.NORMAL);
            textView.setText(getItem(position).toString().trim());
        } else if (isFooterEnabled && position == getCount() - 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            textView.setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
            textView.setText(getItem(position).toString().trim());
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTypeface(((TextView) view).getTypeface(), Typeface.NORMAL);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            // Text comes from getItem, so it reflects the adapter's own items, not the items copy.
            textView.setText(position + ") " + getItem(position).toString().trim());
        }

        // The change is posted to the view's message queue rather than made now, so the multi-line
        // setting is applied after the row has been returned.
        final TextView finalItem = (TextView) view.findViewById(R.id.text1);
        finalItem.post(new Runnable() {
            @Override
            public void run() {
                finalItem.setSingleLine(false);
            }
        });
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With the header on, only position 0 is recoloured, and only when the base view is itself
        // a TextView.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView && position == 0 && isHeaderEnabled) {
            TextView textView = (TextView) view;
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
        }
        return view;
    }

}
