/*
 * Displays a sequence of shots, one row each. A row shows the shot number, the shot's direction,
 * angle, height and length, a shooter icon for its direction, and a line chart of the trajectory
 * with hits and losses drawn by SeriesDetailTrajectoryChart. Data comes from
 * ShotTrajectoryHitsLossesViewsModel entries. A null entry still gets a row, with an info view set
 * up from null and the center icon. The list is held by reference and changed in place by add,
 * remove and updateData.
 */
package eu.jalvirix.hiengage.beretta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.TrajectoriesSequenceActivity;
import eu.jalvirix.hiengage.beretta.models.ShotInfo;
import eu.jalvirix.hiengage.beretta.models.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.Configuration;
import eu.jalvirix.hiengage.beretta.ui.chart.trajectory.SeriesDetailTrajectoryChart;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryAdapter extends RecyclerView.Adapter<TrajectoryAdapter.ViewHolder> {

    private final List<ShotTrajectoryHitsLossesViewsModel> data;
    private Context context;
    private TrajectoriesSequenceActivity activity;

    public TrajectoryAdapter(TrajectoriesSequenceActivity activity, List<ShotTrajectoryHitsLossesViewsModel> shots) {
        this.data = shots;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.trajectory_row, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ShotTrajectoryHitsLossesViewsModel shotTrajectory = data.get(position);
        // Clears any chart data left from a previous bind, since holders are reused across
        // positions.
        holder.trajectoryChart.clear();

        // Shot numbers are 1-based: position 0 is shown as shot 1 through the shot_number format
        // string.
        final String title = context.getString(R.string.shot_number, position + 1);
        holder.trajectoryMessage.setText(title);

        // A new chart helper wraps the row's LineChart on each bind and replaces the one stored in
        // the holder.
        holder.seriesDetailTrajectoryChart = new SeriesDetailTrajectoryChart(holder.trajectoryChart, false);

        if (shotTrajectory != null) {
            // Direction, degrees, height and length all come from the trajectory configuration and
            // are copied into a ShotInfo for the info view.
            Configuration trajConf = shotTrajectory.getTrajectoryConfiguration().getConfiguration();
            ShotInfo shotInfo = new ShotInfo(0, trajConf.direction, trajConf.degrees, trajConf.height, trajConf.length);
            PerformanceAssistantUtils.setupShotInfoView(context, shotInfo, holder.shotInfoView, holder.shotInfoTypeImageView, holder.shotInfoDegreeTextView, holder.shotInfoHeightTextView, holder.shotInfoLengthTextView);

            // Only "left", "center" and "right" choose an icon; any other value sets none here.
            switch (trajConf.direction) {
                case "left":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_left));
                    break;
                case "center":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_center));
                    break;
                case "right":
                    holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_right));
                    break;
            }

            // Hits, losses and the trajectory points go to the chart helper in a single call.
            holder.seriesDetailTrajectoryChart.drawShotStats(shotTrajectory.getHits(), shotTrajectory.getLosses(), shotTrajectory.getTrajectoryConfiguration().getTrajectory().trajectory);
        } else {
            // With no shot data, setupShotInfoView receives null and the icon falls back to the
            // center shooter.
            PerformanceAssistantUtils.setupShotInfoView(context, null, holder.shotInfoView, holder.shotInfoTypeImageView, holder.shotInfoDegreeTextView, holder.shotInfoHeightTextView, holder.shotInfoLengthTextView);
            holder.shooterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shooter_top_up_center));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView trajectoryMessage;
        public LinearLayout shotInfoView;
        public ImageView shotInfoTypeImageView;

        public TextView shotInfoDegreeTextView;
        public TextView shotInfoHeightTextView;
        public TextView shotInfoLengthTextView;

        public LineChart trajectoryChart;

        public ConstraintLayout loadingChartOverlay;
        /**
         * Assigned on each bind in onBindViewHolder, not in the constructor.
         */
        public SeriesDetailTrajectoryChart seriesDetailTrajectoryChart;

        public ImageView shooterIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            trajectoryMessage = (TextView) itemView.findViewById(R.id.trajectoryMessage);


            shotInfoView = (LinearLayout) itemView.findViewById(R.id.shotInfoView);
            shotInfoTypeImageView = (ImageView) itemView.findViewById(R.id.shotInfoTypeImageView);

            shotInfoDegreeTextView = (TextView) itemView.findViewById(R.id.shotInfoDegreeTextView);
            shotInfoHeightTextView = (TextView) itemView.findViewById(R.id.shotInfoHeightTextView);
            shotInfoLengthTextView = (TextView) itemView.findViewById(R.id.shotInfoLengthTextView);

            trajectoryChart = (LineChart) itemView.findViewById(R.id.trajectoryChart);
            loadingChartOverlay = (ConstraintLayout) itemView.findViewById(R.id.loadingChartOverlay);

            shooterIcon = (ImageView) itemView.findViewById(R.id.shooterIcon);
        }


    }


    public void remove(int position) {
        data.remove(position);
        // Unlike updateData, this announces only the one removed row, so the other rows are not
        // redrawn.
        notifyItemRemoved(position);

    }

    public void add(ShotTrajectoryHitsLossesViewsModel shot, int position) {
        data.add(position, shot);
        notifyItemInserted(position);

    }

    private void clear() {
        data.clear();
    }

    private void addAll(List<ShotTrajectoryHitsLossesViewsModel> shotTrajectories) {


        // Null or empty input adds nothing, leaving the list empty after updateData's clear().
        if (shotTrajectories == null || shotTrajectories.size() == 0) {
            return;
        }

        data.addAll(shotTrajectories);

    }

    public void updateData(List<ShotTrajectoryHitsLossesViewsModel> updateShots) {

        // Copying first matters when updateShots is the same list object as data, because clear()
        // would otherwise empty the source before addAll reads it. Null stays null, and addAll
        // then ignores it.
        List<ShotTrajectoryHitsLossesViewsModel> shots = updateShots == null ? null : new ArrayList<>(updateShots);
        clear();
        addAll(shots);
        // A full refresh follows, since every item may have changed.
        notifyDataSetChanged();

    }

    public ShotTrajectoryHitsLossesViewsModel getItemAtPosition(int clickPosition) {

        return data.get(clickPosition);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
