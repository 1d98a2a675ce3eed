/*
 * Lists privacy settings per zone, kept ordered by numeric id in a SortedList whose callback
 * forwards each insert, removal, move and change to the matching RecyclerView notification. Each
 * row shows the zone name, a switch for the marketing show-name setting and a privacy policy
 * button that opens the zone's URL in a browser. Switch taps go to the activity with the setting
 * key, and the adapter does not alter its own items on tap; new state arrives through updateData,
 * which replaces the whole list.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavPrivacySettings;
import eu.jalvirix.hiengage.beretta.view.activity.PrivacySettingsActivity;

import java.util.List;
import java.util.Objects;

public class TavPrivacySettingsAdapter extends RecyclerView.Adapter<TavPrivacySettingsAdapter.ViewHolder> {

    private final SortedList<TavPrivacySettings> data;
    private Context context;
    private PrivacySettingsActivity activity;

    public TavPrivacySettingsAdapter(PrivacySettingsActivity mactivity) {
        super();
        data = new SortedList<>(TavPrivacySettings.class, new SortedList.Callback<TavPrivacySettings>() {
            @Override
            public int compare(TavPrivacySettings o1, TavPrivacySettings o2) {
                // Orders by ascending id: ids 3 and 7 give -4, so id 3 comes first.
                return o1.id.intValue() - o2.id.intValue();
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(TavPrivacySettings oldItem, TavPrivacySettings newItem) {
                // Only the zone name counts as content, so for a same-id item SortedList reports
                // no change when just the switch state or URL differs.
                return (oldItem.zone_name.equals(newItem.zone_name));
            }

            @Override
            public boolean areItemsTheSame(TavPrivacySettings item1, TavPrivacySettings item2) {
                // Identity is the id, and Objects.equals also treats two null ids as equal.
                return Objects.equals(item1.id, item2.id);
            }
        });
        this.activity = mactivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.tav_privacy_item, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        TavPrivacySettings privacySettings = data.get(i);
        holder.tav_name.setText(privacySettings.zone_name);
        holder.tav_privacy_marketing_switch.setChecked(privacySettings.privacyMarketingShowName);
        // A click listener, not a checked-change listener, so the setChecked call above during
        // binding does not fire a toggle request.
        holder.tav_privacy_marketing_switch.setOnClickListener((v) -> {
            activity.toggleTavPrivacySettings(privacySettings.id, "privacy_marketing_show_name");
        });
        // An empty URL disables the button; a listener left from an earlier bind stays attached,
        // but a disabled button does not dispatch clicks.
        if (!privacySettings.url.isEmpty()) {
            holder.privacyPolicyButton.setEnabled(true);
            holder.privacyPolicyButton.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacySettings.url));
                activity.startActivity(browserIntent);
            });
        } else {
            holder.privacyPolicyButton.setEnabled(false);
        }
    }

    /**
     * Method that clears the current data list
     */
    private void clear() {
        data.clear();
    }

    /**
     * Method that adds a new list to the existing {@link #data}
     */
    private void addAll(List<TavPrivacySettings> list) {
        // Null or empty input is ignored, so updateData with either leaves the list empty after
        // the clear.
        if (list == null || list.size() == 0)
            return;

        data.addAll(list);
    }

    /**
     * Clear old data and add a new one then notify the adapter
     *
     * @param list
     */
    public void updateData(List<TavPrivacySettings> list) {
        // clear and addAll each raise SortedList callbacks that notify ranges, and the final
        // notifyDataSetChanged then rebinds every row.
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Method to retrieve an item inside the actual list based on the position
     * @param position Position of the item
     * @return {@link TavPrivacySettings} item
     */
    public TavPrivacySettings getItemAtPosition(int position) {
        // Position counts in id order, as held by the SortedList, not in the order items were
        // added.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tav_name;
        public Switch tav_privacy_marketing_switch;
        public Button privacyPolicyButton;

        public ViewHolder(View view) {
            super(view);
            tav_name = view.findViewById(R.id.tav_name);
            tav_privacy_marketing_switch = view.findViewById(R.id.tav_privacy_marketing_switch);
            privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);

        }
    }
}
