/*
 * Plain holder for one setup: direction text, platform number, and height, length and degrees.
 */
package eu.jalvirix.hiengage.beretta.network.trajectories;

public class Configuration {
    public String direction;
    public Integer platform;
    public Float height;
    public Float length;
    public Float degrees;
}
