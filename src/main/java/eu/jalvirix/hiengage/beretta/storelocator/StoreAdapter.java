/*
 * Feeds an autocomplete list of stores, showing each store's city and narrowing the list by city
 * prefix. The constructor copies the input twice. mDepartments is the list the adapter reports
 * through getCount and getItem, while mDepartments_All stays unchanged as the source that every
 * filter run searches. The Filter built in getFilter matches against mDepartments_All, then
 * publishResults rewrites mDepartments and notifies the view. City text is fetched through the
 * StoreInfoHelper on every display, match and conversion.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for autocomplete on city names. mDepartments is what is shown, mDepartments_All is the
 * fixed source, and each filter run gives its own suggestion list.
 */
public class StoreAdapter extends ArrayAdapter<Store> implements Filterable {
    private final Context mContext;
    private final int mLayoutResourceId;
    private final List<Store> mDepartments;

    private final List<Store> mDepartments_All;

    private StoreInfoHelper helper;

    public StoreAdapter(Context context, StoreInfoHelper helper, int layoutResourceId, List<Store> centres) {
        super(context, layoutResourceId, centres);

        this.helper = helper;
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        // Both lists are copies, so later changes to centres affect neither.
        mDepartments = new ArrayList<>(centres);
        mDepartments_All = new ArrayList<>(centres);
    }

    public int getCount() {
        return mDepartments.size();
    }

    public Store getItem(int position) {
        return mDepartments.get(position);
    }

    /**
     * The id is just the position, so it changes whenever filtering shrinks or reorders the list.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Inflation casts mContext to Activity, so the adapter needs an Activity context.
                // Any exception here or during binding is printed, and convertView is returned as
                // it stands.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }

            Store store = getItem(position);

            ((TextView) convertView.findViewById(R.id.cityTextView)).setText(store.getCity(mContext, helper));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public String convertResultToString(Object resultValue) {
                // Picking a suggestion puts the store's city, not its name, into the text field.
                return ((Store) resultValue).getCity(mContext, helper);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    // Each run fills its own suggestion list, so an earlier result is not changed.
                    List<Store> suggestions = new ArrayList<>();

                    for (Store department : mDepartments_All) {
                        // This is a case-insensitive prefix match: "mi" selects stores in "Milano"
                        // but not those in "Rimini".
                        if (department.getCity(mContext, helper).toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            suggestions.add(department);
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    return filterResults;
                } else {
                    // A null constraint yields empty results with count 0, which publishResults
                    // treats as a request to show the full list.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Because the list is cleared first, a non-null constraint with no matches leaves
                // the list empty.
                mDepartments.clear();

                if (results != null && results.count > 0) {
                    // avoids an unchecked cast of results.values
                    for (Object object : (List<?>) results.values) {
                        if (object instanceof Store) {
                            mDepartments.add((Store) object);
                        }
                    }
                } else if (constraint == null) {
                    // no filter, add entire original list back in
                    mDepartments.addAll(mDepartments_All);
                }
                notifyDataSetChanged();
            }
        };
    }
}
