/*
 * Shows a list of cards followed by one extra row that holds an activation button. getItemCount
 * reports one more than the list size, and getItemViewType gives that last index the add-tag type.
 * Tapping a card row passes the row's position to the registered listener. The button starts
 * ActivateTagActivityFromAccount. The mutators edit the caller's list in place and then notify
 * RecyclerView.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.ActivateTagActivityFromAccount;
import eu.jalvirix.hiengage.beretta.models.Card;
import eu.jalvirix.hiengage.beretta.models.CardType;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder. onBindViewHolder relies on it, which holds
     * because a holder is always created before it is bound.
     */
    private Context context;
    private static final int TAG_VIEW_TYPE = 0;
    private static final int ADD_TAG_VIEW_TYPE = 1;
    /**
     * The caller's list, held without copying. Changes made outside the adapter appear only after
     * a notify call.
     */
    private final List<Card> data;
    OnItemClickListener mItemClickListener;

    public TagAdapter(List<Card> items) {
        data = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // The extra last row is the "add tag" row
    @Override
    public int getItemViewType(int position) {
        // With 3 cards, positions 0 to 2 are card rows and position 3 is the add row. An empty
        // list shows only the add row.
        if (position == data.size()) {
            return ADD_TAG_VIEW_TYPE;
        }
        return TAG_VIEW_TYPE;
    }

    // Setter for attaching listener from activity
    public void setOnItemClickListener(TagAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }



    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TAG_VIEW_TYPE){
            View contactView = LayoutInflater.from(context).inflate(R.layout.tag_row, parent, false);
            return new TagViewHolder(contactView);
        }else {
            View addTagView = LayoutInflater.from(context).inflate(R.layout.add_tag_row, parent, false);
            return new AddTagViewHolder(addTagView);
        }
    }

    public class AddTagViewHolder extends RecyclerView.ViewHolder{
        Button activateButton;

        public AddTagViewHolder(View itemView){
            super(itemView);
            activateButton = (Button) itemView.findViewById(R.id.activateButton);

        }
    }
    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView cardTextView;

        public TagViewHolder(View itemView){
            super(itemView);
            cardTextView = (TextView) itemView.findViewById(R.id.cardTextView);
            // The whole row is clickable, not just the text.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try{
                if(mItemClickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while a layout is
                    // pending. Exceptions thrown by the listener are caught and printed so that
                    // they do not escape the click handler.
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ADD_TAG_VIEW_TYPE) {
            AddTagViewHolder addTagViewHolder = (AddTagViewHolder) holder;
            // The listener is attached again on every bind. It uses the context captured when the
            // holder was created.
            addTagViewHolder.activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ActivateTagActivityFromAccount.class));
                }
            });
        }else{
            // position is always below data.size() here, because only the last index maps to the
            // add row.
            Card tag = data.get(position);
            // Cards that are not TAG get an empty text, so a recycled holder does not keep the
            // text from its previous card.
            if(tag.getCardType() == CardType.TAG){
                TagViewHolder tagViewHolder = (TagViewHolder) holder;
                // Set item views based on your views and data model
                tagViewHolder.cardTextView.setText(context.getString(R.string.tag_number, tag.getNfc_code()));
            } else {
                ((TagViewHolder) holder).cardTextView.setText("");
            }
        }

    }

    /**
     * The add row needs no adjustment, because getItemCount is derived from data.size().
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(Card item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    /**
     * Null and empty inputs are ignored, so updateData(null) simply leaves the list empty.
     */
    private void addAll(List<Card> listIssues) {
        if (listIssues != null && listIssues.size() != 0) {
            data.addAll(listIssues);
        }
    }

    /**
     * Replaces the whole list and redraws every row, including the add row.
     */
    public void updateData(List<Card> listTags) {
        clear();
        addAll(listTags);
        notifyDataSetChanged();
    }

    public void appendData(List<Card> listTags) {
        addAll(listTags);
        notifyDataSetChanged();
    }

    /**
     * Same removal as remove(), but it refreshes every row instead of animating a single removal.
     */
    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public Card getItemAtPosition(int position) {
        // Only positions below the card count are valid. The add row's position has no card.
        return data.get(position);
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // The +1 is the trailing add-tag row.
        return data.size()+1;
    }

}
