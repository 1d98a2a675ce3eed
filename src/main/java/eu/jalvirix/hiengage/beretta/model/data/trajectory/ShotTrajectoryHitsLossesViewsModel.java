/*
 * Bundles one pull's trajectory data (hit and miss coordinate lists plus the trajectory
 * configuration) with the Android views that display it. The constructor takes only the pull id
 * and the data. The view fields (pull button, sequence-number labels, triangle marker, platform
 * bar-chart label) start out null and have to be attached through their setters before the getters
 * return anything. The other-shot field also stays null until it is set. The class stores
 * references exactly as given, so callers and this object share the same lists and views.
 */
package eu.jalvirix.hiengage.beretta.model.data.trajectory;

import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryConfiguration;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;

import java.util.List;

public class ShotTrajectoryHitsLossesViewsModel {

    /**
     * Coordinates classed as hits for this pull; the list object passed in is kept, not a copy.
     */
    private List<TrajectoryCoordinate> hits;
    private List<TrajectoryCoordinate> losses;
    private TrajectoryConfiguration trajectoryConfiguration;
    private TextView pullBtn;
    private List<TextView> seqNumView;
    /**
     * Marker image attached after construction; null until setTriangle is called.
     */
    private ImageView triangle;
    private TextView platformBarChartTV;
    private Integer pullId;
    /**
     * Identifier of the companion shot fired in the same pull; null when none has been set.
     */
    private Integer otherShotOfTheSamePull;


    /**
     * Views are not supplied here, so a freshly built instance has null views until the setters
     * run.
     */
    public ShotTrajectoryHitsLossesViewsModel(Integer pullId, List<TrajectoryCoordinate> hits, List<TrajectoryCoordinate> losses, TrajectoryConfiguration trajectoryConfiguration){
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


    public void setPullBtn(TextView pullBtn) {
        this.pullBtn = pullBtn;
    }

    public void setSeqNumView(List<TextView> seqNumView) {
        this.seqNumView = seqNumView;
    }

    public TextView getPullBtn() {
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
