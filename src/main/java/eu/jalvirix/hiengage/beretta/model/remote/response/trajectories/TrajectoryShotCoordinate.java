/*
 * One shot's platform, number, configuration id and coordinate pair, plus a private result string.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

public class TrajectoryShotCoordinate {
	public Integer platform;
	public Integer shotNumber;
	public Integer config_id;
	public TrajectoryCoordinateWrapper coordinate;

	private String result;

	/**
	 * Case-sensitive match on "hit", so "HIT" gives false; a null result throws
	 * NullPointerException.
	 */
	public boolean isHit() {
		return result.equals("hit");
	}
}
