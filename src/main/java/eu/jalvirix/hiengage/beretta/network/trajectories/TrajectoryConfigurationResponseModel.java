/*
 * Holds a reply with an error string and a single TrajectoryConfiguration response, plus a cached
 * flag that starts false.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryConfigurationResponseModel {

    public Boolean cached = false;
    public String getError() {
        return error;
    }

    public TrajectoryConfiguration getResponse() {
        return response;
    }

    private String error;
    private TrajectoryConfiguration response;



}
