/*
 * Pairs one pull's trajectory data (hit and loss coordinate lists plus a trajectory configuration)
 * with the Android views that display it: sequence-number labels, a pull button, a triangle image
 * and a platform bar chart label. The constructor sets only the data and the pull id, so every
 * view reference and otherShotOfTheSamePull stays null until its setter is called. Every field has
 * a getter and a setter and can be replaced at any time. Lists and views are stored by reference,
 * never copied.
 */
package eu.jalvirix.hiengage.beretta.models.trajectory;

import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryConfiguration;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryCoordinate;

import java.util.List;

public class ShotTrajectoryHitsLossesViewsModel {

    /**
     * Shares the caller's list object, so later changes to that list by the caller show up here
     * too.
     */
    private List<TrajectoryCoordinate> hits;
    private List<TrajectoryCoordinate> losses;
    private  TrajectoryConfiguration trajectoryConfiguration;

    private List<TextView> seqNumView;
    private TextView pullBtn;
    private ImageView triangle;
    /**
     * A boxed Integer that starts as null, so callers must not unbox it before it has been set.
     */
    private Integer otherShotOfTheSamePull;
    private TextView platformBarChartTV;
    private Integer pullId;


    /**
     * Takes the data side only; the view fields stay null until their setters are called.
     */
    public ShotTrajectoryHitsLossesViewsModel(Integer pullId, List<TrajectoryCoordinate> hits, List<TrajectoryCoordinate> losses, TrajectoryConfiguration trajectoryConfiguration) {
        this.pullId = pullId;
        this.hits = hits;
        this.losses = losses;
        this.trajectoryConfiguration = trajectoryConfiguration;
    }

    public List<TrajectoryCoordinate> getHits() {
        return hits;
    }

    public void setHits(List<TrajectoryCoordinate> hits) {
        this.hits = hits;
    }

    public List<TrajectoryCoordinate> getLosses() {
        return losses;
    }

    public void setLosses(List<TrajectoryCoordinate> losses) {
        this.losses = losses;
    }

    public TrajectoryConfiguration getTrajectoryConfiguration() {
        return trajectoryConfiguration;
    }

    public void setTrajectoryConfiguration(TrajectoryConfiguration trajectoryConfiguration) {
        this.trajectoryConfiguration = trajectoryConfiguration;
    }

    public void setPullBtn(TextView pullBtn){
        this.pullBtn = pullBtn;
    }

    /**
     * Stores the list object itself, with no copy and no size check.
     */
    public void setSeqNumView(List<TextView> seqNumView) {
        this.seqNumView = seqNumView;
    }

    public TextView getPullBtn(){
        return pullBtn;
    }

    public List<TextView> getSeqNumView() {
        return seqNumView;
    }

    public ImageView getTriangle() {
        return triangle;
    }

    public void setTriangle(ImageView triangle) {
        this.triangle = triangle;
    }

    public Integer getOtherShotOfTheSamePull() {
        return otherShotOfTheSamePull;
    }

    public void setOtherShotOfTheSamePull(Integer otherShotOfTheSamePull) {
        this.otherShotOfTheSamePull = otherShotOfTheSamePull;
    }

    public TextView getPlatformBarChartTV() {
        return platformBarChartTV;
    }

    public void setPlatformBarChartTV(TextView platformBarChartTV) {
        this.platformBarChartTV = platformBarChartTV;
    }

    public Integer getPullId() {
        return pullId;
    }

    public void setPullId(Integer pullId) {
        this.pullId = pullId;
    }
}
