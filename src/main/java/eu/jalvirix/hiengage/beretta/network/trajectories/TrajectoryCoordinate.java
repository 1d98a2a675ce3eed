/*
 * Holds one point as boxed floats x, y and z, plus y1 and z1 values.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryCoordinate {
    public Float x;
    public Float y;
    public Float y1;
    public Float z;
    public Float z1;
}
