/*
 * Cached-response wrapper whose body lists trajectory configurations in the order of the JSON
 * array; both the body and the list stay null unless the parsed JSON supplies them.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.List;

public class TrajectorySchemeBriefingResponseModel extends GenericCachedResponseModel {

	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {

		List<TrajectoryConfiguration> configurations;

		public List<TrajectoryConfiguration> getConfigurations() {
			return configurations;
		}
	}
}
