package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.TavHistoryPointDetailsActivity;

import java.util.ArrayList;

// Fills a list with the given TavHistoryPoint transactions, one tav_history_point_row.xml
// row per transaction

public class TavHistoryPointDetailsAdapter extends RecyclerView.Adapter<TavHistoryPointDetailsAdapter
        .TavHistoryViewHolder> {

    ArrayList<TavHistoryPoint.TavTransaction> transactions; // data
    private TavHistoryPointDetailsActivity listener; // controlling activity
    Context context;

    // constructor
    public TavHistoryPointDetailsAdapter(Context context, ArrayList<TavHistoryPoint.TavTransaction>
            transactions, TavHistoryPointDetailsActivity listener) {
        this.transactions = transactions;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public TavHistoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // get reference to the view to be inflated with the child tav point history list
        return new TavHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.tav_history_point_row, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final TavHistoryViewHolder holder, int position) {
        // Even rows get a light grey background, but odd rows never reset theirs, so a recycled
        // row can keep the grey.
        if (position % 2 == 0) {
            // change color of background
            holder.viewLinearLayout.setBackgroundResource(R.color.colorLightGray);
        }

        // first record: different upper border
        if (position == 0) { // first element -> add grey line at top
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.top_gray_border);
        } else {
            holder.viewLinearBorderLayout.setBackgroundResource(R.drawable.no_border);
        }


        TavHistoryPoint.TavTransaction transaction = transactions.get(position);

        // set fields to the tav_history_point_row content
        holder.dateTextView.setText(transaction.getFormattedDate());
        holder.typeTextView.setText(transaction.getDescription());
        // Points are cut to an int for display: 7.8 shows as "7".
        holder.amountTextView.setText(String.valueOf(transaction.getPoints().intValue()));

        // The tap hands the whole transaction to the activity for its detail view.
        holder.viewLinearLayout.setOnClickListener(view -> listener.onSeeTransactionDetails(transaction));
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    // ViewHolder for the tav_history_point_row.xml layout
    public class TavHistoryViewHolder extends RecyclerView.ViewHolder {

        // view fields listed in the tav_history_point_row.xml file
        TextView dateTextView;          // date of point transaction
        TextView typeTextView;          // textual description of point transaction
        TextView amountTextView;        // point transaction amount
        LinearLayout viewLinearLayout;  // linear container of the previous elements
        LinearLayout viewLinearBorderLayout; // border of the previous linear container

        public TavHistoryViewHolder(View view) {
            super(view);

            // get references to view elements
            dateTextView = view.findViewById(R.id.dateTextView);
            typeTextView = view.findViewById(R.id.typeTextView);
            amountTextView = view.findViewById(R.id.amountTextView);
            viewLinearLayout = view.findViewById(R.id.viewLinearLayout);
            viewLinearBorderLayout = view.findViewById(R.id.viewLinearBorderLayout);
        }
    }
}
