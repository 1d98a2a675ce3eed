/*
 * Cached-response wrapper whose body pairs trajectory configurations keyed by integer with a list
 * of shot coordinates. Neither collection has a setter or a default, so each is null unless
 * parsing supplies it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.List;
import java.util.Map;

public class TrajectoriesSeriesResponseModel extends GenericCachedResponseModel {

	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {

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
