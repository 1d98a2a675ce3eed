/*
 * Pairs a Configuration with its Trajectories coordinates, exposing both through getters with no
 * setters.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class TrajectoryConfiguration{

    public Configuration getConfiguration() {
        return configuration;
    }

    public Trajectories getTrajectory() {
        return trajectory;
    }

    private Configuration configuration;
    private Trajectories trajectory;


}
