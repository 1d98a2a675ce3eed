/*
 * Holds one shot's number, result, config id, platform and coordinates.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryShotCoordinate {
    public Integer shotNumber;
    private String result;
    public Integer config_id;
    public Integer platform;
    public TrajectoryCoordinateWrapper coordinate;


    public boolean isHit() {
        // Exact, case-sensitive match; a null result throws NullPointerException here.
        return result.equals("hit");
    }
}
