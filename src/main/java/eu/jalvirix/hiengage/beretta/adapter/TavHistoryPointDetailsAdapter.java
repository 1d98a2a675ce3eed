/*
 * Lists the transactions of one point history as table rows. Even rows are shaded, and only the
 * first row gets a top border. Each row shows the date, description and points. Tapping a row
 * passes its transaction to the owning TavHistoryPointDetailsActivity through
 * onSeeTransactionDetails.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.TavHistoryPointDetailsActivity;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;

import java.util.ArrayList;

public class TavHistoryPointDetailsAdapter extends RecyclerView.Adapter<TavHistoryPointDetailsAdapter.TavHistoryViewHolder> {

    /**
     * The caller's list, held without copying.
     */
    ArrayList<TavHistoryPoint.TavTransaction> transactions;
    private TavHistoryPointDetailsActivity listener;
    Context context;

    public TavHistoryPointDetailsAdapter(Context context, ArrayList<TavHistoryPoint.TavTransaction> items, TavHistoryPointDetailsActivity listener) {

        transactions = items;
        this.listener = listener;
        this.context=context;

    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public TavHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tav_history_point_row, parent, false);
        // Return a new holder instance
        TavHistoryViewHolder holder = new TavHistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TavHistoryViewHolder holder, int position) {
        // Positions 0, 2, 4 and so on get the light gray background.
        if (position % 2 == 0) {
            holder.viewLinearLayout.setBackgroundResource(R.color.colorLightGray);
        }
        // The first row gets a top border. All other rows are explicitly set to no_border, so a
        // recycled holder does not keep a border from row 0.
        if (position == 0) {
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.top_gray_border);
        }else{
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.no_border);

        }
        final TavHistoryPoint.TavTransaction tavTransaction = transactions.get(position);

        holder.dateTextView.setText(tavTransaction.getFormattedDate());

        holder.typeTextView.setText(tavTransaction.getDescription());
        // intValue drops any fractional part of the points value.
        holder.amountTextView.setText(String.valueOf(tavTransaction.getPoints().intValue()));
        // The lambda captures this bind's transaction, so a tap always reports the transaction
        // shown in the row.
        holder.viewLinearLayout.setOnClickListener((View v) -> listener.onSeeTransactionDetails(tavTransaction));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public class TavHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;
        TextView typeTextView;
        TextView amountTextView;
        LinearLayout viewLinearLayout;
        LinearLayout viewLinearBorderLayout;

        public TavHistoryViewHolder(View itemView) {
            super(itemView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            typeTextView = (TextView) itemView.findViewById(R.id.typeTextView);
            amountTextView = (TextView) itemView.findViewById(R.id.amountTextView);
            viewLinearLayout = (LinearLayout) itemView.findViewById(R.id.viewLinearLayout);
            viewLinearBorderLayout =(LinearLayout) itemView.findViewById(R.id.viewLinearBorderLayout);

        }
    }
}
