/*
 * Holds a zone's id and name; getName turns null into an empty string, getId may return null.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.io.Serializable;

public class ShootingDayUserZone implements Serializable {
    private Long id;
    private String name;

    public ShootingDayUserZone() {
    }

    public Long getId() {
        return id;
    }


    public String getName() {
        return name == null ? "" : name;
    }
}
