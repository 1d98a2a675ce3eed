/*
 * An immutable latitude/longitude value. The constructor stores both degrees exactly as given,
 * with no range check.
 */
package eu.jalvirix.hiengage.beretta.model.data;

/**
 * A latitude/longitude pair in degrees.
 */
public class Coords {

    private final double latitude;
    private final double longitude;

    public Coords(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
