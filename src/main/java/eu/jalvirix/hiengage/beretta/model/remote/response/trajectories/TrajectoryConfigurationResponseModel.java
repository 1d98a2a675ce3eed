/*
 * Cached-response wrapper whose body is a single trajectory configuration, exposed read-only and
 * null until deserialization sets it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

public class TrajectoryConfigurationResponseModel extends GenericCachedResponseModel {

	private TrajectoryConfiguration response;

	public TrajectoryConfiguration getResponse() {
		return response;
	}
}
