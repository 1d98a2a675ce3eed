/*
 * Holds a reply with an error string and a response, plus a cached flag that starts false; the
 * response maps integer keys to configurations and lists shot coordinates as a graph.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

import java.util.List;
import java.util.Map;

public class TrajectoriesSeriesResponseModel  {

    /**
     * Boxed Boolean, so it is null only if something assigns null.
     */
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
        Map<Integer, TrajectoryConfiguration> configurations;
        List<TrajectoryShotCoordinate> graph;

        public Map<Integer, TrajectoryConfiguration> getConfigurations() {
            return configurations;
        }

        public List<TrajectoryShotCoordinate> getGraph() {
            return graph;
        }
    }

}
