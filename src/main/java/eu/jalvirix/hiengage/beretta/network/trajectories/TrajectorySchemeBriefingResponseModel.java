/*
 * Holds a reply with an error string and a response, plus a cached flag starting false; the
 * response carries a plain list of trajectory configurations rather than a map keyed by number.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

import java.util.List;

public class TrajectorySchemeBriefingResponseModel {
    
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    private String error;
    private Response response;


    public static class Response{
        List<TrajectoryConfiguration> configurations;

        public List<TrajectoryConfiguration> getConfigurations() {
            return configurations;
        }
    }

}
