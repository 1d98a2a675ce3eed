/*
 * Pairs a raw coordinate with its corrected counterpart; either may be null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

public class TrajectoryCoordinateWrapper {
	public TrajectoryCoordinate coordinate;
	public TrajectoryCoordinate correctedCoordinate;
}
