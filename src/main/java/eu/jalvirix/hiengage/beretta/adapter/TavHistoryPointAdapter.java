/*
 * Shows one expandable row per zone point history. The row header shows the zone name and either
 * its available points or a disabled notice. The expandable body hosts a nested RecyclerView whose
 * TavHistoryPointListAdapter lists that zone's transactions. Tapping the header toggles the body,
 * and the arrow rotates to match. The same LoyaltyProgramInterface receives both the nested rows'
 * events and the see-more tap.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.interfaces.LoyaltyProgramInterface;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;

import java.util.ArrayList;

public class TavHistoryPointAdapter extends RecyclerView.Adapter<TavHistoryPointAdapter.TavSelectViewHolder> {

    /**
     * The caller's list, held without copying. Positions index directly into it.
     */
    ArrayList<TavHistoryPoint> tavHistoryList;

    Context context;
    private LoyaltyProgramInterface listener;


    public TavHistoryPointAdapter(Context context, ArrayList<TavHistoryPoint> tavHistoryList, LoyaltyProgramInterface listener) {
        this.tavHistoryList = tavHistoryList;
        this.listener = listener;
        this.context = context;

    }

    public static class TavSelectViewHolder extends RecyclerView.ViewHolder {
        ExpandableLinearLayout expandableLayout;
        RecyclerView historyPointRecycleView;
        LinearLayout tavPointListLayout;
        ImageView arrowButton;
        TextView tavTextView;
        TextView tavSubtitleTextView;
        TextView seeMoreTextView;
        TextView emptyTextView;

        public TavSelectViewHolder(View itemView) {
            super(itemView);
            expandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
            historyPointRecycleView = (RecyclerView) itemView.findViewById(R.id.historyPointRecycleView);
            tavPointListLayout = (LinearLayout) itemView.findViewById(R.id.tavPointListLayout);
            arrowButton = (ImageView) itemView.findViewById(R.id.arrowButton);
            tavTextView = (TextView) itemView.findViewById(R.id.tavTextView);
            tavSubtitleTextView = (TextView) itemView.findViewById(R.id.tavSubtitleTextView);
            seeMoreTextView = (TextView) itemView.findViewById(R.id.textView2);
            emptyTextView = (TextView) itemView.findViewById(R.id.emptyTextView);


        }
    }

    @Override
    public TavSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.tav_history_point, parent, false);
        TavSelectViewHolder holder = new TavSelectViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TavSelectViewHolder holder, final int position) {
        final TavHistoryPoint tavPointHistory = tavHistoryList.get(position);
        // The empty label is set in both branches, so a recycled holder cannot keep the previous
        // row's visibility.
        if (tavPointHistory.getTransactions().size() == 0) {
            holder.emptyTextView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyTextView.setVisibility(View.GONE);
        }

        // A new nested adapter and layout manager are created on every bind, so each row lists
        // only its own transactions.
        TavHistoryPointListAdapter adapter = new TavHistoryPointListAdapter(context, tavPointHistory.getTransactions(), listener);
        holder.historyPointRecycleView.setAdapter(adapter);
        holder.historyPointRecycleView.setLayoutManager(new LinearLayoutManager(context));

        holder.expandableLayout.setInRecyclerView(true);

        // Every bind collapses the row, so a holder recycled from an expanded row starts closed.
        holder.expandableLayout.setExpanded(false);
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {

                // Rotates the arrow from 0 to 180 degrees as the row opens. onPreClose reverses
                // this rotation.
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

                // The whole header strip toggles the expandable body open or closed.
                holder.expandableLayout.toggle();

            }
        });

        holder.tavTextView.setText((tavPointHistory.getShootingZone().getName()));
        if (tavPointHistory.getShootingZone().getLoyaltyEnabled()) {
            holder.tavSubtitleTextView.setVisibility(View.VISIBLE);
            // Builds the text as label + " " + points. intValue drops any fractional part of the
            // points value, so a value of 12.7 would show as 12.
            holder.tavSubtitleTextView.setText(String.format("%s%s%s", context.getResources().getString(R.string.tav_history_available_points), " ", tavPointHistory.getShootingZone().getPoints().intValue()));
        } else {
            holder.tavSubtitleTextView.setText((String.format("%s", context.getResources().getString(R.string.tav_history_null_feature_diabled))));
        }


        if (tavHistoryList.get(position).getHasMoreTransactions()) {
            holder.seeMoreTextView.setVisibility(View.VISIBLE);
            holder.seeMoreTextView.setText(R.string.see_more);


            // The listener receives the whole history object, not just its transactions.
            holder.seeMoreTextView.setOnClickListener(view -> listener.onSeeMoreTransactionsClick(tavPointHistory));
        } else {
            holder.seeMoreTextView.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return (tavHistoryList.size());
    }


}
