/*
 * Lists a user's tag cards, with one extra row at the end that opens the tag activation screen.
 * getItemCount reports one more than the card count, and getItemViewType marks the position equal
 * to data.size() as the add row, so card indices and adapter positions coincide for every card
 * row. The context is taken from the parent in onCreateViewHolder and reused in onBindViewHolder,
 * so binding relies on a holder having been created first. The card list is stored as given rather
 * than copied, so the mutators below change the caller's list too.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Card;
import eu.jalvirix.hiengage.beretta.model.data.CardType;
import eu.jalvirix.hiengage.beretta.view.activity.ActivateTagActivityFromAccount;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Card> data;
    private Context context;
    private static final int TAG_VIEW_TYPE = 0;
    private static final int ADD_TAG_VIEW_TYPE = 1;
    OnItemClickListener mItemClickListener;

    public TagAdapter(List<Card> data) {
        this.data = data;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: with two cards, positions 0 and 1 are tag rows, and position 2, equal to
        // data.size(), is the add row.
        if (position == data.size()) {
            return ADD_TAG_VIEW_TYPE;
        } else {
            return TAG_VIEW_TYPE;
        }

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        context = parent.getContext();
        if(viewType == TAG_VIEW_TYPE) {
            return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.tag_row, parent, false));
        } else {
            return new AddTagViewHolder(LayoutInflater.from(context).inflate(R.layout.add_tag_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == ADD_TAG_VIEW_TYPE) {
            ((AddTagViewHolder) holder).activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the activation activity from the parent's context, which was captured
                    // when the holder was created.
                    context.startActivity(new Intent(context, ActivateTagActivityFromAccount.class));
                }
            });
        } else {
            Card card = data.get(position);
            // Cards of any other type get an empty text, so a recycled holder does not keep the
            // text of its last tag.
            if(card.getCardType() == CardType.TAG) {
                ((TagViewHolder) holder).cardTextView.setText(context.getString(R.string.tag_number, card.getNfc_code()));
            } else {
                ((TagViewHolder) holder).cardTextView.setText("");
            }

        }
    }

    /**
     * Positions map straight onto card indices because the add row always comes after the last
     * card; position data.size() is outside the list, so List.remove throws
     * IndexOutOfBoundsException for it.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(Card card, int position) {
        data.add(position, card);
        notifyItemInserted(position);
    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<Card> list) {
        if (list != null && list.size() != 0)
            data.addAll(list);
    }

    /**
     * Clears the list first, so a null or empty argument leaves only the add row; the full refresh
     * redraws the add row as well.
     */
    public void updateData(List<Card> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<Card> list) {
        addAll(list);
        notifyDataSetChanged();
    }

    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Valid only below data.size(), because the trailing add row has no Card behind it.
     */
    public Card getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView cardTextView;

        public TagViewHolder(View view) {
            super(view);
            cardTextView = (TextView) view.findViewById(R.id.cardTextView);
            view.setOnClickListener(this);
        }

        /**
         * Forwards the tap with the holder's current adapter position, which reflects any moves
         * since binding; an exception thrown by the listener is printed and swallowed.
         */
        @Override
        public void onClick(@NonNull View view) {
            try {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(view, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class AddTagViewHolder extends RecyclerView.ViewHolder {

        Button activateButton;

        public AddTagViewHolder(@NonNull View view) {
            super(view);
            activateButton = (Button) view.findViewById(R.id.activateButton);
        }
    }


}
