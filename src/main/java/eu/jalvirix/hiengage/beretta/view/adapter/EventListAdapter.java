package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.events.EventsGroup;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.view.activity.IEventListener;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * The type Event list adapter.
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    /**
     * Each group is one month; its name is "M-YYYY", and its events are shown in the row's nested
     * list.
     */
    List<EventsGroup> data = new ArrayList<>();
    /**
     * Not read or written anywhere in this adapter.
     */
    Long eventReturnedId;
    Boolean favouriteStateChanged;
    private Context context;
    private IEventListener listener;

    /**
     * Instantiates a new Event list adapter.
     *
     * @param context    the context
     * @param listener   the view callback
     */
    public EventListAdapter(Context context, IEventListener listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * On create view holder view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the view holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View eventViewModel = inflater.inflate(R.layout.event_item, parent, false);
        return new ViewHolder(eventViewModel);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * On bind view holder.
     *
     * @param holder   the holder
     * @param position the position
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        EventsGroup eventsGroup = data.get(position);
        // Every bind starts collapsed, so the open state of a recycled row is not carried to
        // another group.
        holder.expanded = false;


        if (eventsGroup != null) {

            //Setting month
            int monthKey = Integer.parseInt(eventsGroup.name.split("-")[0]);
            // Month names come from the device's default locale.
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] months = dfs.getMonths();
            String month = months[monthKey-1];
            holder.titleTextView.setText(month + " " + eventsGroup.name.split("-")[1]);

            holder.titleContainer.setOnClickListener(view -> {
                holder.expanded = !holder.expanded;
                if(holder.expanded) {
                    AnimationUtils.expand(holder.recycler2);
                    holder.arrowImage.setRotation(180);
                }
                else{
                    AnimationUtils.collapse(holder.recycler2);
                    holder.arrowImage.setRotation(0);
                }
            });
            // Empties the nested list first, because updateData is skipped when events is null and
            // the old group's events would stay otherwise.
            holder.eventAdapter.clear();
            holder.eventAdapter.notifyDataSetChanged();

            if (eventsGroup.events != null) holder.eventAdapter.updateData(eventsGroup.events);

            // Hidden after the data is set, matching the collapsed state set above, so only a
            // header tap can show the list.
            holder.recycler2.setVisibility(View.GONE);
            if (holder.expanded) holder.arrowImage.setRotation(180);
            else holder.arrowImage.setRotation(0);

        }
    }

    /**
     * Remove.
     *
     * @param position the position
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Add.
     *
     * @param item     the item
     * @param position the position
     */
    public void add(EventsGroup item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Clear.
     */
    public void clear() {
        if (data != null)
            data.clear();
    }

    /**
     * Add all.
     *
     * @param list the list
     */
    private void addAll(List<EventsGroup> list) {
        if (list == null || list.size() == 0) return;
        data.addAll(list);
    }

    /**
     * Update data.
     *
     * @param data the data
     */
    public void updateData(List<EventsGroup> data) {
        this.data.clear();
        addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Append data.
     *
     * @param list the list
     */
    public void appendData(List<EventsGroup> list) {
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Deletes an item by its index.
     *
     * @param index the index
     */
    public void deleteItemByPosition(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Get item at position events group.
     *
     * @param index the index
     * @return the events group
     */
    public EventsGroup getItemAtPosition(int index) {
        return data.get(index);
    }


    /**
     * Item count.
     *
     * @return the set size.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public Boolean expanded = false;
        public TextView titleTextView;
        public LinearLayout titleContainer;
        public RecyclerView recycler2;
        public RelativeLayout arrowContainer;
        public ImageView arrowImage;
        EventAdapter eventAdapter;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleContainer = itemView.findViewById(R.id.titleContainer);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            arrowContainer = itemView.findViewById(R.id.arrowContainer);
            arrowImage = itemView.findViewById(R.id.arrowImage);

            recycler2 = itemView.findViewById(R.id.recycler2);
            // Uses the outer adapter's fields; since the holder is built in onCreateViewHolder,
            // context is already the parent's context by then.
            eventAdapter = new EventAdapter(context, listener);
            recycler2.setAdapter(eventAdapter);

            eventAdapter.clear();
            eventAdapter.notifyDataSetChanged();
        }

    }
}
