/*
 * Shows loyalty point transactions in a RecyclerView, one row per entry with its formatted date,
 * description and points as a whole number. Rows are striped and the first one gets a top border,
 * and tapping a row passes its transaction to the listener given at construction.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.LoyaltyProgramInterface;

import java.util.ArrayList;

public class TavHistoryPointListAdapter extends RecyclerView.Adapter<TavHistoryPointListAdapter.TavHistoryViewHolder> {

    /**
     * Same list object the caller passed in, read directly for the count and for binding, so a
     * caller that changes it must notify the adapter afterwards.
     */
    ArrayList<TavHistoryPoint.TavTransaction> transactions;
    Context context;
    private LoyaltyProgramInterface listener;


    public TavHistoryPointListAdapter(Context mContext, ArrayList<TavHistoryPoint.TavTransaction> transactions,
                                      LoyaltyProgramInterface loyaltyProgramInterface) {
        super();
        this.transactions = transactions;
        this.listener = loyaltyProgramInterface;
        this.context = mContext;
    }

    @NonNull
    @Override
    public TavHistoryPointListAdapter.TavHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tav_history_point_row, parent, false);
        TavHistoryPointListAdapter.TavHistoryViewHolder holder = new TavHistoryPointListAdapter.TavHistoryViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TavHistoryPointListAdapter.TavHistoryViewHolder holder, int position) {

        // Both branches set a background because holders are reused, so a holder first bound at
        // position 0 would otherwise keep the top border at a later position.
        if (position == 0) {
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.top_gray_border);

        } else {
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.no_border);

        }

        // Even positions get the light gray fill, so positions 0, 2 and 4 are shaded while
        // positions 1 and 3 are not changed here.
        if (position % 2 == 0) {
            holder.viewLinearLayout.setBackgroundResource(R.color.colorLightGray);
        }

        TavHistoryPoint.TavTransaction transaction = transactions.get(position);
        holder.dateTextView.setText(transaction.getFormattedDate());
        holder.typeTextView.setText(transaction.getDescription());
        // intValue keeps only the integer part of the points, so a fractional value such as 12.7
        // would show as 12.
        holder.amountTextView.setText(String.valueOf(transaction.getPoints().intValue()));

        // Captures the transaction fetched for this bind, so the click reports the item this row
        // was last bound to.
        holder.viewLinearLayout.setOnClickListener(v -> {
            listener.onSeeTransactionDetails(transaction);
        });
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public static class TavHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;
        TextView typeTextView;
        TextView amountTextView;
        LinearLayout viewLinearLayout;
        LinearLayout viewLinearBorderLayout;


        public TavHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            dateTextView = itemView.findViewById(R.id.dateTextView);
            typeTextView = itemView.findViewById(R.id.typeTextView);
            amountTextView = itemView.findViewById(R.id.amountTextView);
            viewLinearLayout = itemView.findViewById(R.id.viewLinearLayout);
            viewLinearBorderLayout = itemView.findViewById(R.id.viewLinearBorderLayout);
        }
    }


}
