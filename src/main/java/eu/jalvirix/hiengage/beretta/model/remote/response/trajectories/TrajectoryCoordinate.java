/*
 * Point with nullable x, y and z floats plus separate y1 and z1 values.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

public class TrajectoryCoordinate {
	public Float z1;
	public Float y1;
	public Float z;
	public Float y;
	public Float x;
}
