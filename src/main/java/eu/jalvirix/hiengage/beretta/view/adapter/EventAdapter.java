package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.events.EventDetails;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.activity.IEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Event adapter.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {
    private static final String TAG = EventAdapter.class.getSimpleName();
    /**
     * Starts empty and is filled only through updateData, appendData or add; the constructor never
     * takes a list.
     */
    List<EventDetails> data = new ArrayList<>();
    private Context context;
    private IEventListener listener;

    /**
     * Instantiates a new Event adapter.
     *
     * @param context    the context
     * @param listener   the view callback
     */
    public EventAdapter(Context context, IEventListener listener) {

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
        // Replaces the constructor context with the parent's, so colours and layouts come from the
        // themed context that holds the list.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View eventViewModel = inflater.inflate(R.layout.event_item2, parent, false);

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

        EventDetails singleEvent = data.get(position);

        // A null entry leaves the holder as it was, so a recycled row keeps the text and listeners
        // from its previous binding.
        if (singleEvent != null) {
            //Setting the text into the textView

            holder.period.setText(GenericUtils.getStandardDateFormat(singleEvent.from) + " - " + GenericUtils.getStandardDateFormat(singleEvent.to));
            // zone is dereferenced directly, so a null zone throws while binding.
            holder.range.setText(singleEvent.zone.toString());
            holder.name.setText(singleEvent.name);

            holder.eventContainer.setOnClickListener(view -> listener.onOpenEventDetails(singleEvent.id, singleEvent.name));

            setStartColor(context, holder.star, singleEvent.favourite);

            /*Setting the star button*/
            holder.star.setOnClickListener(view -> listener.onSetEventPreferred(singleEvent.id, singleEvent.favourite, holder.star));
        }
    }

    /**
     * Unboxes favourite, so a null value throws; true gives the app yellow, false light grey.
     */
    public static void setStartColor(Context context, ImageView star, Boolean favourite) {
        int color;
        if (favourite)
            color = ContextCompat.getColor(context, R.color.colorYellow);
        else color = Color.LTGRAY;
        star.setColorFilter(color);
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
    public void add(EventDetails item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Clear.
     */
    public void clear() {
        if (data != null)
            data.clear();
        notifyDataSetChanged();
    }

    /**
     * Add all.
     *
     * @param list the list
     */
    private void addAll(List<EventDetails> list) {
        if (list == null || list.size() == 0) return;
        data.addAll(list);
    }

    /**
     * Update data.
     *
     * @param data the data
     */
    public void updateData(List<EventDetails> data) {
        // Clears the adapter's own list, not the argument, which shares the field's name.
        this.data.clear();
        addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Append data.
     *
     * @param list the list
     */
    public void appendData(List<EventDetails> list) {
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
     * Get item at position event details.
     *
     * @param index the index
     * @return the event details
     */
    public EventDetails getItemAtPosition(int index) {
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
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView iconTextView;
        public LinearLayout eventContainer;
        public ImageView star;
        public TextView period;
        public TextView range;
        public TextView name;
        public Switch switch_partecipate;
        public ImageView arrow;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            eventContainer = itemView.findViewById(R.id.eventContainer);
            period = itemView.findViewById(R.id.period);
            range = itemView.findViewById(R.id.range);
            iconTextView = itemView.findViewById(R.id.iconTextView);
            star = itemView.findViewById(R.id.star);
            arrow = itemView.findViewById(R.id.arrow);
            name = itemView.findViewById(R.id.name);
            switch_partecipate = itemView.findViewById(R.id.switch_partecipate);

        }
    }
}
