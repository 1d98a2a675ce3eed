/*
 * Renders a spinner's items with optional header and footer styling: when enabled, the first entry
 * is a greyed hint and the last is drawn in bold, and every other dropdown entry is prefixed with
 * its position number. getDropDownView builds each dropdown row from spinner_dropdown_item.
 * getView only recolours the collapsed selection when it is the header. Both flags start true and
 * are read each time a row is built, so setHeaderEnabled and setFooterEnabled take effect on the
 * next rows the spinner requests.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the (context, resource, List) constructor fills items; getDropDownView reads the adapter's
 * own items, whichever constructor built it.
 */
public class SpinnerIssueAdapter<T> extends ArrayAdapter {

    private List<T> items;

    private boolean isFooterEnabled = true;
    private boolean isHeaderEnabled = true;

    public SpinnerIssueAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public SpinnerIssueAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public SpinnerIssueAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerIssueAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public SpinnerIssueAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
        // Copies the list; later add/remove calls on the ArrayAdapter are not seen by this copy.
        items = new ArrayList<>(objects);
    }

    public SpinnerIssueAdapter(@NonNull Context context, int resource, @NonNull Object[] objects) {
        super(context, resource, objects);
    }


    /**
     * Only stores the flag and issues no notifyDataSetChanged, so rows that are already built keep
     * their style until the spinner asks for them again.
     */
    public void setFooterEnabled(boolean enabled) {
        isFooterEnabled = enabled;
    }

    public void setHeaderEnabled(boolean enabled) {
        isHeaderEnabled = enabled;
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {

        View view;
        // Every call inflates a new row instead of reusing convertView, so the colour and typeface
        // chosen for one position never carry over to another. The header test runs before the
        // footer test, so when there is a single item and both flags are on, that item renders as
        // the hint.
        if (position == 0 && isHeaderEnabled) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
            Typeface tp = ((TextView) view).getTypeface();
            textView.setTypeface(tp, Typeface.NORMAL);
            textView.setText(getItem(position).toString().trim());
        } else if (isFooterEnabled && position == getCount() - 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            Typeface tp = ((TextView) view).getTypeface();
            textView.setTypeface(tp, Typeface.BOLD);
            textView.setText(getItem(position).toString().trim());
        } else {
            //numered list
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.text1);
            Typeface tp = ((TextView) view).getTypeface();
            textView.setTypeface(tp, Typeface.NORMAL);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            // Middle items are numbered by raw position. With the header on, the first numbered
            // entry is 1: position 3 holding " Leak " shows "3) Leak". With the header off,
            // position 0 shows "0) " followed by its text.
            textView.setText(position + ") " + getItem(position).toString().trim());
        }
        // The text view is looked up again because the branch locals are out of scope here. The
        // post defers turning off single-line mode until after this method has returned the row,
        // so long texts can wrap in the dropdown.
        final TextView finalItem = view.findViewById(R.id.text1);
        finalItem.post(new Runnable() {
            @Override
            public void run() {
                finalItem.setSingleLine(false);
            }
        });
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The collapsed view comes from ArrayAdapter, and only the header entry gets the hint
        // colour; the instanceof check skips recolouring when the row root is not a TextView.
        if (view instanceof TextView && position == 0 && isHeaderEnabled) {
            ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.colorHint));
        }
        return view;
    }
}
