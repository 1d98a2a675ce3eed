/*
 * Holds a path as coordinates keyed by string, plus a lost flag that reads false when not set.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

import java.util.Map;

public class Trajectories {

	public boolean isLost = false;
	public Map<String,TrajectoryCoordinate> trajectory;
}
