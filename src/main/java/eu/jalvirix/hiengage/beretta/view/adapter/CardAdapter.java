/*
 * Binds a list of cards into rows that show the card code and, when present, its zone. Row taps go
 * to one optional listener along with the tapped position. The list passed in is edited in place
 * by remove, add, updateData, appendData and deleteItemByPosition.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Card;
import eu.jalvirix.hiengage.beretta.model.data.CardType;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Set by setOnItemClickListener; while it is null, taps are ignored.
     */
    OnItemClickListener mItemClickListener;
    private final List<Card> data;
    private Context context;

    public CardAdapter(List<Card> models) {
        data = models;
    }

    // Define the listener interface
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    @NonNull
    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.card_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardAdapter.ViewHolder holder, final int position) {
        Card card = data.get(position);

        // Only CARD-type entries get text. Rows of any other type are cleared.
        if (card.getCardType() == CardType.CARD) {
            // The code is formatted into the card_number string resource.
            holder.cardTextView.setText(context.getString(R.string.card_number, card.getCode()));

            // The zone line is shown when a zone exists and hidden when it does not.
            if (card.getShootingCardZone() != null) {
                holder.tavTextView.setVisibility(View.VISIBLE);
                // The zone line is the name, a dash, then city and province with a space between
                // them; a zone named A in city B, province C reads A - B C.
                holder.tavTextView.setText(card.getShootingCardZone().getName() + " - " + card.getShootingCardZone().getCity() + " " + card.getShootingCardZone().getProvince());
            } else {
                holder.tavTextView.setText("");
                holder.tavTextView.setVisibility(View.GONE);
            }
        } else {
            holder.cardTextView.setText("");
            holder.tavTextView.setText("");
            // Both views are reset because holders are reused and may still hold text from a card
            // row.
            holder.tavTextView.setVisibility(View.GONE);
        }
    }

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

    /**
     * A null or empty list leaves data unchanged, so updateData with either one just empties the
     * adapter.
     */
    private void addAll(List<Card> list) {
        if (list != null) {
            if (list.size() == 0) return;
            data.addAll(list);
        }
    }

    public void updateData(List<Card> cardList) {
        clear();
        addAll(cardList);
        notifyDataSetChanged();
    }

    public void appendData(List<Card> cardList) {
        addAll(cardList);
        notifyDataSetChanged();
    }

    /**
     * Removes the same way as remove, but redraws all rows instead of animating a single-row
     * removal.
     */
    public void deleteItemByPosition(int position) {
        data.remove(position);
        notifyDataSetChanged();

    }

    public Card getItemAtPosition(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    // Provide a direct reference to each of the views within a data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView cardTextView;
        public TextView tavTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardTextView = (TextView) itemView.findViewById(R.id.cardTextView);
            tavTextView = (TextView) itemView.findViewById(R.id.tavTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition returns NO_POSITION, which is -1, while the holder is
                // detached from its data, and the listener gets that value unchanged. Any
                // exception the listener throws is printed rather than passed on.
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
