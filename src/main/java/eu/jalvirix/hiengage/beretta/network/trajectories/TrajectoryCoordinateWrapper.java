/*
 * Pairs two TrajectoryCoordinate values, one plain and one named corrected.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryCoordinateWrapper {
    public TrajectoryCoordinate coordinate;
    public TrajectoryCoordinate correctedCoordinate;
}
