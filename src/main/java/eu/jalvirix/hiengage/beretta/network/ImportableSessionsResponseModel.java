/*
 * Holds the sessions available for import, grouped by day, along with a total count. Each Session
 * has its specialty, competition and zone as text, a Date time, numeric ids, a result, an imported
 * flag and its shots.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingSerieShot;

import java.util.Date;
import java.util.List;

public class ImportableSessionsResponseModel {

    public Boolean success;
    public String error;
    /**
     * This is a primitive long, so it reads 0 when the reply leaves it out, whereas the boxed
     * fields read null.
     */
    public long totalSessionsCount;
    public List<Day> days;

    public Boolean cached = false;

    public static class Day {
        public String date;
        public List<Session> sessions;
    }

    public static class Session {
        public String specialty;
        public String competition;
        public String zone;
        public Date time;
        public Integer specialtyModeId;
        public Integer shooterIndex;
        public Integer field;
        public Integer result;
        public Boolean imported;
        public Integer gestGareProgressiveId;
        public List<ShootingSerieShot> shots;
    }
}
