/*
 * Read-only pairing of a trajectory setup with its path; with no setters, the fields are filled
 * only through reflection, such as Gson parsing.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

public class TrajectoryConfiguration {

	private Configuration configuration;
	private Trajectories trajectory;

	public Configuration getConfiguration() {
		return configuration;
	}

	public Trajectories getTrajectory() {
		return trajectory;
	}
}
