/*
 * Plain holder for one trajectory setup: platform number, direction, degrees, height and length,
 * all nullable.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.trajectories;

public class Configuration {
	public Integer platform;
	public String direction;
	public Float degrees;
	public Float height;
	public Float length;
}
