/*
 * Cached-response wrapper whose body is one trajectory performance record, read-only and null
 * until deserialization fills it.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

public class TrajectoryPerformanceResponseModel extends GenericCachedResponseModel {

	private TrajectoryPerformance response;

	public TrajectoryPerformance getResponse() {
		return response;
	}
}
