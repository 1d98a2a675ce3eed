/*
 * Holds a reply with an error string and a TrajectoryPerformance response, plus a cached flag
 * starting false.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryPerformanceResponseModel {

    public Boolean cached = false;
    public String getError() {
        return error;
    }

    public TrajectoryPerformance getResponse() {
        return response;
    }

    private String error;
    private TrajectoryPerformance response;

}
