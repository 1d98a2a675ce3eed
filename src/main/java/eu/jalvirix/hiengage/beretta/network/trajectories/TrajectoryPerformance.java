/*
 * Holds a trajectory and six coordinate wrappers, one each for hit and missed results at the 25,
 * 50 and 75 percentile names. The trajectory has only a getter, while each wrapper has both a
 * getter and a setter, so callers can replace or clear single wrappers after the object has been
 * filled. No method reads one field to compute another, so every getter returns exactly what was
 * last stored.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryPerformance {
    /**
     * No setter exists, so this keeps whatever value the object received when it was built or
     * filled.
     */
    private Trajectories  trajectory;
    /**
     * Wrapper fields start as null and stay so until a setter or the filling code assigns them.
     */
    private TrajectoryCoordinateWrapper  hit_25_percentile;
    private TrajectoryCoordinateWrapper  hit_50_percentile;
    private TrajectoryCoordinateWrapper  hit_75_percentile;
    private TrajectoryCoordinateWrapper  missed_25_percentile;
    private TrajectoryCoordinateWrapper  missed_50_percentile;
    private TrajectoryCoordinateWrapper  missed_75_percentile;

    public Trajectories getTrajectory() {
        return trajectory;
    }

    public TrajectoryCoordinateWrapper getHit_25_percentile() {
        return hit_25_percentile;
    }

    public TrajectoryCoordinateWrapper getHit_50_percentile() {
        return hit_50_percentile;
    }

    public TrajectoryCoordinateWrapper getHit_75_percentile() {
        return hit_75_percentile;
    }

    public TrajectoryCoordinateWrapper getMissed_25_percentile() {
        return missed_25_percentile;
    }

    public TrajectoryCoordinateWrapper getMissed_50_percentile() {
        return missed_50_percentile;
    }

    public TrajectoryCoordinateWrapper getMissed_75_percentile() {
        return missed_75_percentile;
    }

    /**
     * Replaces the stored wrapper; passing null clears it, so the matching getter then returns
     * null.
     */
    public void setHit_25_percentile(TrajectoryCoordinateWrapper hit_25_percentile) {
        this.hit_25_percentile = hit_25_percentile;
    }

    public void setHit_50_percentile(TrajectoryCoordinateWrapper hit_50_percentile) {
        this.hit_50_percentile = hit_50_percentile;
    }

    public void setHit_75_percentile(TrajectoryCoordinateWrapper hit_75_percentile) {
        this.hit_75_percentile = hit_75_percentile;
    }

    public void setMissed_25_percentile(TrajectoryCoordinateWrapper missed_25_percentile) {
        this.missed_25_percentile = missed_25_percentile;
    }

    public void setMissed_50_percentile(TrajectoryCoordinateWrapper missed_50_percentile) {
        this.missed_50_percentile = missed_50_percentile;
    }

    public void setMissed_75_percentile(TrajectoryCoordinateWrapper missed_75_percentile) {
        this.missed_75_percentile = missed_75_percentile;
    }

}
