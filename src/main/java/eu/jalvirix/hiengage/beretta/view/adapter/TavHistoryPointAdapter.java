/*
 * Each row is a collapsible section for one shooting zone: tapping its header layout toggles an
 * ExpandableLinearLayout whose listener rotates the arrow icon by 180 degrees on open and back on
 * close. The header shows the zone name and, when loyalty is enabled, its available points;
 * otherwise it shows a disabled-feature message. The same LoyaltyProgramInterface is handed to
 * every nested list adapter and is also called for see-more taps.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.expandablelayout.ExpandableLayoutListenerAdapter;
import eu.jalvirix.hiengage.beretta.utils.expandablelayout.ExpandableLinearLayout;
import eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.LoyaltyProgramInterface;

import java.util.ArrayList;

// Fills a list with TavHistoryPoint rows (tav_history_point.xml layout).
// Each row holds its own recyclerview, filled by a TavHistoryPointListAdapter with the
// transactions of that shooting zone
public class TavHistoryPointAdapter extends RecyclerView.Adapter<TavHistoryPointAdapter.TavSelectViewHolder> {

    ArrayList<TavHistoryPoint> tavHistoryList; // data
    private LoyaltyProgramInterface listener; // Interface to the controlling activity
    Context context;

    public TavHistoryPointAdapter(Context context, ArrayList<TavHistoryPoint> tavHistoryList, LoyaltyProgramInterface
            listener) {
        this.tavHistoryList = tavHistoryList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public TavSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        return new TavSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.tav_history_point, parent,
                false));
    }

    @Override
    public void onBindViewHolder(TavSelectViewHolder holder, int position) {
        TavHistoryPoint point = tavHistoryList.get(position);

        // empty transaction TextView
        if (point.getTransactions().size() == 0) {
            // Visibility is set in both branches so a recycled row does not keep another zone's
            // empty message.
            holder.emptyTextView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyTextView.setVisibility(View.GONE);
        }


        // Getting that shooting zone transaction list... "point.getTransactions()"
        // and set it to the internal recyclerview historyPointRecycleView
        holder.historyPointRecycleView.setAdapter(new TavHistoryPointListAdapter(context, point.getTransactions(),
                listener));
        // A new nested adapter and layout manager are created on every bind, so a recycled row
        // never shows the previous zone's transactions.
        holder.historyPointRecycleView.setLayoutManager(new LinearLayoutManager(context));

        // setExpanded(false) runs on every bind, so a section that is scrolled off and bound again
        // comes back collapsed, whatever its earlier state.
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setExpanded(false);

        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                // The arrow turns from 0 to 180 degrees when opening, and onPreClose plays the
                // reverse so it points back once the section is closed.
                AnimationUtils.createRotateAnimator(holder.arrowButton, 0f, 180f).start();
            }

            @Override
            public void onPreClose() {
                AnimationUtils.createRotateAnimator(holder.arrowButton, 180f, 0f).start();
            }
        });

        holder.tavPointListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.expandableLayout.toggle();
            }
        });

        // set TavHistoryPoint data to internal TextViews
        holder.tavTextView.setText(point.getShootingZone().getName());

        // getPoints is read only when the zone's loyalty flag is true.
        if (point.getShootingZone().getLoyaltyEnabled()) {
            holder.tavSubtitleTextView.setVisibility(View.VISIBLE);
            // Builds "<label> <points>" from the available-points string, a space and the integer
            // points; intValue drops any fraction, so 12.7 points would show as 12.
            holder.tavSubtitleTextView.setText(String.format("%s%s%s", context.getResources().getString(R.string
                    .tav_history_available_points), " ", Integer.valueOf(point.getShootingZone().getPoints().intValue())));
        } else {
            holder.tavSubtitleTextView.setText(String.format("%s", context.getResources().getString(R.string.tav_history_null_feature_diabled)));
        }


        // The see-more link is shown only when getHasMoreTransactions is true, and its click hands
        // the whole TavHistoryPoint to the listener.
        if (tavHistoryList.get(position).getHasMoreTransactions()) {
            holder.seeMoreTextView.setVisibility(View.VISIBLE);
            holder.seeMoreTextView.setText(R.string.see_more);
            // let the controlling activity show all the transactions of this shooting zone
            holder.seeMoreTextView.setOnClickListener(view -> listener.onSeeMoreTransactionsClick(point));

        } else {
            holder.seeMoreTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return tavHistoryList.size();
    }

    // internal class for referring to tav_history_point.xml layout
    static public class TavSelectViewHolder extends RecyclerView.ViewHolder {
        // available fields and elements of the tav_history_point.xml layout
        ExpandableLinearLayout expandableLayout;
        RecyclerView historyPointRecycleView;
        LinearLayout tavPointListLayout;
        ImageView arrowButton;
        TextView tavTextView;
        TextView tavSubtitleTextView;
        TextView seeMoreTextView;
        TextView emptyTextView;

        public TavSelectViewHolder(View view) {
            super(view);

            // get reference of elements in the layout
            expandableLayout = view.findViewById(R.id.expandableLayout);
            historyPointRecycleView = view.findViewById(R.id.historyPointRecycleView);
            tavPointListLayout = view.findViewById(R.id.tavPointListLayout);
            arrowButton = view.findViewById(R.id.arrowButton);
            tavTextView = view.findViewById(R.id.tavTextView);
            tavSubtitleTextView = view.findViewById(R.id.tavSubtitleTextView);
            // The see-more label is looked up by the layout id textView2.
            seeMoreTextView = view.findViewById(R.id.textView2);
            emptyTextView = view.findViewById(R.id.emptyTextView);
        }
    }
}
