/*
 * Shows one row per privacy zone, with its name, a marketing-name switch and a privacy-policy
 * button. A SortedList keeps the rows ordered by ascending id, and its callbacks forward each
 * insert, removal, move and change to RecyclerView. Switch taps go to PrivacySettingsActivity with
 * the zone id. The policy button opens the zone URL through an ACTION_VIEW intent started from
 * that activity, and updateData replaces the whole content.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.PrivacySettingsActivity;
import eu.jalvirix.hiengage.beretta.models.TavPrivacySettings;

import java.util.List;
import java.util.Objects;

public class TavPrivacySettingsAdapter extends RecyclerView.Adapter<TavPrivacySettingsAdapter.ViewHolder> {

    private final SortedList<TavPrivacySettings> data;
    private Context context;
    private PrivacySettingsActivity activity;

    public TavPrivacySettingsAdapter(PrivacySettingsActivity activity) {

        // SortedList keeps items ordered by compare and uses areItemsTheSame to match an existing
        // entry with the same id instead of adding a second one.
        data = new SortedList<>(TavPrivacySettings.class, new SortedList.Callback<TavPrivacySettings>() {
            @Override
            public int compare(TavPrivacySettings o1, TavPrivacySettings o2) {
                // The result is negative when o1 has the smaller id, so id 3 sorts before id 7.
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
                // Only zone_name is compared, so SortedList reports a content change for a same-id
                // item only when its name differs.
                return oldItem.zone_name.equals(newItem.zone_name);
            }

            @Override
            public boolean areItemsTheSame(TavPrivacySettings item1, TavPrivacySettings item2) {
                return Objects.equals(item1.id, item2.id);
            }
        });

        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.tav_privacy_item, parent, false);

        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TavPrivacySettings element = data.get(position);
        holder.tav_name.setText(element.zone_name);
        // The switch shows the stored value. The click handler does not change element itself; it
        // only asks the activity to toggle the setting named by the key string, for this zone id.
        holder.tav_privacy_marketing_switch.setChecked(element.privacyMarketingShowName);
        holder.tav_privacy_marketing_switch.setOnClickListener(view -> {

            activity.toggleTavPrivacySettings(element.id, "privacy_marketing_show_name");
        });

        // An empty URL disables the button. A non-empty one enables it and sets a listener that
        // parses the URL and opens it.
        if (!element.url.isEmpty()) {
            holder.privacyPolicyButton.setEnabled(true);
            holder.privacyPolicyButton.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(element.url));
                activity.startActivity(intent);
            });
        } else {
            holder.privacyPolicyButton.setEnabled(false);
        }

    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<TavPrivacySettings> items) {
        // Null or empty input leaves the list as it is, which after clear() means an empty
        // adapter.
        if(items == null || items.size() == 0){
                return;
        }

        data.addAll(items);
    }

    /**
     * Because the list is cleared first, every incoming item is re-inserted in id order rather
     * than merged with the old ones.
     */
    public void updateData(List<TavPrivacySettings> updateItems) {
        clear();
        addAll(updateItems);
        notifyDataSetChanged();
    }

    public TavPrivacySettings getItemAtPosition(int clickPosition) {

        // Positions follow sorted id order, not the order in which items were passed in.
        return data.get(clickPosition);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tav_name;
        public Switch tav_privacy_marketing_switch;
        public Button privacyPolicyButton;

        public ViewHolder(View itemView) {
            super(itemView);

            tav_name = (TextView) itemView.findViewById(R.id.tav_name);
            tav_privacy_marketing_switch = (Switch) itemView.findViewById(R.id.tav_privacy_marketing_switch);
            privacyPolicyButton = (Button) itemView.findViewById(R.id.privacyPolicyButton);
        }
    }

}
