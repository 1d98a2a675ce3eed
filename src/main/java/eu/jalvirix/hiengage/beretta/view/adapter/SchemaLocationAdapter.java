/*
 * Shows zone entries in a RecyclerView, one row per entry with the zone text and its field numbers
 * joined into one line. The adapter keeps and edits the very list passed to its constructor. Each
 * mutator pairs a list change with a RecyclerView notification so rows stay in step with the data.
 * Row clicks go through the ViewHolder to an optional listener, along with the clicked adapter
 * position.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;

import java.util.LinkedList;
import java.util.List;

public class SchemaLocationAdapter extends RecyclerView.Adapter<SchemaLocationAdapter.ViewHolder> {

    /**
     * Package-private so the inner ViewHolder can read it at click time; it stays null until
     * setOnItemClickListener is called.
     */
    OnItemClickListener mItemClickListener;
    private Context context;
    /**
     * This is the caller's list itself, not a copy, so the add, remove, update and append methods
     * change it in place and the caller sees those edits.
     */
    private final List<SchemaLocationsResponseModel.TavInfo> data;

    public SchemaLocationAdapter(List<SchemaLocationsResponseModel.TavInfo> data) {
        this.data = data;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View scheduleView = inflater.inflate(R.layout.schema_location_row, parent, false);
        // Return a new holder instance
        return new ViewHolder(scheduleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        SchemaLocationsResponseModel.TavInfo tavInfo = this.data.get(position);

        // A null entry returns early, so the recycled holder keeps the text it showed last.
        if (tavInfo == null) {
            return;
        }

        holder.tavTextView.setText(tavInfo.getZone());

        //join all fields
        LinkedList<String> fieldsList = new LinkedList<>();

        for (Integer field : tavInfo.getFields()) {
            // push inserts at the head of the list, so the joined text runs opposite to getFields:
            // fields 4, 7, 9 show as "9, 7, 4".
            fieldsList.push(field.toString());
        }

        // An entry with an empty field list gets an empty fields line.
        String fieldsString = TextUtils.join(", ", fieldsList);
        holder.fieldsTextView.setText(fieldsString);
    }

    public void remove(int position) {
        data.remove(position);
        // Item-level notification lets RecyclerView animate just this row, unlike
        // deleteItemByPosition, which refreshes every row.
        notifyItemRemoved(position);
    }

    public void add(SchemaLocationsResponseModel.TavInfo item, int position) {
        // Inserting shifts later rows down by one; notifyItemInserted tells RecyclerView to do the
        // same.
        data.add(position, item);
        notifyItemInserted(position);
    }

    //Clean all elements of the recycler
    private void clear() {
        data.clear();

    }

    private void addAll(List<SchemaLocationsResponseModel.TavInfo> list) {
        if (list == null || list.size() == 0)
            return;

        data.addAll(list);
    }

    /**
     * Replaces all rows. A null or empty list leaves the adapter empty, and the full refresh runs
     * in both cases.
     */
    public void updateData(List<SchemaLocationsResponseModel.TavInfo> newItems) {
        clear();
        addAll(newItems);
        notifyDataSetChanged();

    }

    /**
     * A null or empty list adds nothing but still triggers a full refresh.
     */
    public void appendData(List<SchemaLocationsResponseModel.TavInfo> newItems) {
        addAll(newItems);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public SchemaLocationsResponseModel.TavInfo getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tavTextView;
        public TextView fieldsTextView;


        public ViewHolder(View itemView) {
            super(itemView);

            // The row layout must contain both ids, or these fields stay null and binding fails.
            tavTextView = (TextView) itemView.findViewById(R.id.tavTextView);
            fieldsTextView = (TextView) itemView.findViewById(R.id.fieldsTextView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Exceptions thrown by the listener are caught and printed here, so they do not leave
            // the click handler.
            try {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }
}
