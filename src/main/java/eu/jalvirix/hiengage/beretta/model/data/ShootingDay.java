package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One shooting day of the daily view: the series shot that day and the range (or the user's own
 * zone) where they were shot.
 */
public class ShootingDay implements Serializable {

    private List<ShootingDaySerie> shootingDaySerie;
    private ShootingDayZone shootingDayZone;
    private ShootingDayUserZone shootingDayUserZone;

    /**
     * Never null: a day without series gives an empty list.
     */
    public List<ShootingDaySerie> getShootingDaySerie() {
        // The list is created on first read and then kept, so changes made to the returned list
        // stay with the day.
        if (shootingDaySerie == null)
            shootingDaySerie = new ArrayList<>();
        return shootingDaySerie;
    }

    /**
     * Both zone getters may return null; nothing in this class fills them.
     */
    public ShootingDayZone getShootingDayZone() {
        return shootingDayZone;
    }

    public ShootingDayUserZone getShootingDayUserZone() {
        return shootingDayUserZone;
    }
}
