/*
 * Carries a zone's id and name. getName returns an empty string instead of null, while getId may
 * return null.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;

/**
 * Shooting day user zone class
 */

public class ShootingDayUserZone implements Serializable {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        if (null != name)
            return name;

        return "";
    }
}
