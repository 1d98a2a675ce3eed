/*
 * Renders loyalty-point transactions as rows showing date, description and whole-number points. A
 * tap on a row is passed to the supplied LoyaltyProgramInterface, so the caller can open that
 * transaction's details. The list given to the constructor is kept by reference, so the row count
 * and contents follow whatever that list holds when RecyclerView binds.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.interfaces.LoyaltyProgramInterface;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;

import java.util.ArrayList;

public class TavHistoryPointListAdapter extends RecyclerView.Adapter<TavHistoryPointListAdapter.TavHistoryViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<TavHistoryPoint.TavTransaction> transactions;
    private LoyaltyProgramInterface listener;
    Context context;

    public TavHistoryPointListAdapter(Context context, ArrayList<TavHistoryPoint.TavTransaction> transactions, LoyaltyProgramInterface listener) {
        this.transactions = transactions;
        this.listener = listener;
        this.context = context;
    }


    @Override
    public TavHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TavHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.tav_history_point_row,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull TavHistoryViewHolder holder, int position) {

        // Only the first row gets the top gray border. Every other position is set to no border
        // explicitly, since a row view may be reused at a different position.
        if (position == 0){
           holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.top_gray_border);
        }
        else {
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.no_border);
        }

        // Even positions (0, 2, 4, ...) get the light gray background, which stripes the list.
        if (position%2 == 0){
            holder.viewLinearLayout.setBackgroundResource(R.color.colorLightGray);
        }

        TavHistoryPoint.TavTransaction transaction = transactions.get(position);
        holder.dateTextView.setText(transaction.getFormattedDate());
        holder.typeTextView.setText(transaction.getDescription());
        // intValue drops any fractional part, so 12.7 points would display as "12".
        holder.amountTextView.setText(String.valueOf(transaction.getPoints().intValue()));

        // The lambda captures the transaction bound here, so a tap reports the item at this
        // position.
        holder.viewLinearLayout.setOnClickListener(view -> {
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
