/*
 * Shows one row per shot of a trajectory sequence. Each row is titled with its shot number
 * (position plus one) and has a shot info panel filled from the shot's trajectory configuration, a
 * shooter icon picked by direction, and a line chart of hits, losses and trajectory points. Null
 * entries are allowed and show an empty shot info panel with the center icon and a cleared chart.
 * The list is the caller's own object, and add, remove and updateData change it in place.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Configuration;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.view.activity.TrajectoriesSequenceActivity;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.SeriesDetailTrajectoryChart;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryAdapter extends RecyclerView.Adapter<TrajectoryAdapter.ViewHolder> {

    private final List<ShotTrajectoryHitsLossesViewsModel> data;
    /**
     * Set from the parent in onCreateViewHolder; binding uses it for strings and drawables, which
     * works because a holder is always created before it is bound.
     */
    private Context context;
    private TrajectoriesSequenceActivity activity;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder

    public TrajectoryAdapter(TrajectoriesSequenceActivity mactivity, List<ShotTrajectoryHitsLossesViewsModel> items) {
        // Instantiate the data set this adapter serves
        data = items;
        activity = mactivity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView trajectoryMessage;
        public SeriesDetailTrajectoryChart seriesDetailTrajectoryChart;
        public ImageView shotInfoTypeImageView;
        public LinearLayout shotInfoView;
        public TextView shotInfoDegreeTextView;
        public TextView shotInfoHeightTextView;
        public TextView shotInfoLengthTextView;
        public ImageView shooterIcon;
        public LineChart trajectoryChart;
        public ConstraintLayout loadingChartOverlay;


        public ViewHolder(View view) {
            super(view);
            trajectoryMessage = view.findViewById(R.id.trajectoryMessage);
            shotInfoView = view.findViewById(R.id.shotInfoView);
            shotInfoTypeImageView = view.findViewById(R.id.shotInfoTypeImageView);
            shotInfoDegreeTextView = view.findViewById(R.id.shotInfoDegreeTextView);
            shotInfoHeightTextView = view.findViewById(R.id.shotInfoHeightTextView);
            shotInfoLengthTextView = view.findViewById(R.id.shotInfoLengthTextView);
            trajectoryChart = view.findViewById(R.id.trajectoryChart);
            loadingChartOverlay = view.findViewById(R.id.loadingChartOverlay);
            shooterIcon = view.findViewById(R.id.shooterIcon);


        }

    }


    // Create new views (invoked by the layout manager)
    @Override
    public TrajectoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // Create a new view
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.trajectory_row, parent, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ShotTrajectoryHitsLossesViewsModel shotTrajectoryModel = data.get(position);
        // Clears the chart first, so a reused holder does not show the previous shot's plot; this
        // also holds for null entries, which draw nothing.
        holder.trajectoryChart.clear();

        // Position 0 is labelled shot 1, and position 4 shot 5.
        holder.trajectoryMessage.setText(context.getString(R.string.shot_number, (position + 1)));
        // A fresh chart wrapper is made around the holder's LineChart on each bind.
        holder.seriesDetailTrajectoryChart = new SeriesDetailTrajectoryChart(holder.trajectoryChart, false);

        if (shotTrajectoryModel != null) {

            Configuration configurationObject = shotTrajectoryModel.getTrajectoryConfiguration().getConfiguration();

            // Copies direction, degrees, height and length from the configuration into the info
            // model the panel is filled from.
            ShotInfo shotInfo = new ShotInfo(0, configurationObject.direction, configurationObject.degrees, configurationObject.height, configurationObject.length);
            PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, holder.shotInfoView, holder.shotInfoTypeImageView, holder.shotInfoDegreeTextView, holder.shotInfoHeightTextView, holder.shotInfoLengthTextView);

            // Only "center", "left" and "right" choose an icon; any other direction leaves the
            // icon the holder already shows.
            switch (configurationObject.direction) {
                case "center":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_center));
                    break;
                case "left":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.shooter_top_up_left));
                    break;
                case "right":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.shooter_top_up_right));
                    break;
                default:
                    break;
            }

            // Draws hits and losses over the trajectory points held by the shot's configuration
            // object.
            holder.seriesDetailTrajectoryChart.drawShotStats(shotTrajectoryModel.getHits(), shotTrajectoryModel.getLosses(), shotTrajectoryModel.getTrajectoryConfiguration().getTrajectory().trajectory);


        } else {
            // A null shot passes null to the panel setup and uses the center icon.
            PerformanceAssistantUtils.setupShotInfoView(context, null, holder.shotInfoView, holder.shotInfoTypeImageView, holder.shotInfoDegreeTextView, holder.shotInfoHeightTextView, holder.shotInfoLengthTextView);

            holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_center));
        }


    }


    /**
     * Removes the item and notifies just that index; rows after it shift up one place.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);

    }

    /**
     * Inserts at the index and notifies just that insertion; later rows shift down one place.
     */
    public void add(ShotTrajectoryHitsLossesViewsModel item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Method that clears the current data list
     */
    private void clear() {
        data.clear();
    }

    /**
     * Method that adds a new list to the existing {@link #data}
     */
    private void addAll(List<ShotTrajectoryHitsLossesViewsModel> list) {
        // Null or empty input is ignored, leaving the list empty after updateData's clear.
        if (list == null || list.size() == 0)
            return;

        data.addAll(list);
    }

    /**
     * Clear old data and add a new one then notify the adapter
     *
     * @param list
     */
    public void updateData(List<ShotTrajectoryHitsLossesViewsModel> list) {
        // Copies the input before clearing, so passing the adapter's own list, or any list backed
        // by it, re-adds its items instead of adding an emptied list. Null stays null and ends as
        // an empty adapter.
        List<ShotTrajectoryHitsLossesViewsModel> shots = list == null ? null : new ArrayList<>(list);
        clear();
        addAll(shots);
        notifyDataSetChanged();
    }


    /**
     * The index is the adapter position; out-of-range positions throw IndexOutOfBoundsException,
     * as List.get does.
     */
    public ShotTrajectoryHitsLossesViewsModel getItemAtPosition(int position) {
        return data.get(position);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count includes null entries, which are shown as rows.
        return data.size();
    }


}
