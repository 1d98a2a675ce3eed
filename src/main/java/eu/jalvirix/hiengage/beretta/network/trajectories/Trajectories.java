/*
 * Holds coordinates keyed by string, plus a lost flag that starts false.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

import java.util.Map;

public class Trajectories {
    public Map<String, TrajectoryCoordinate> trajectory;
    public boolean isLost = false;
}
