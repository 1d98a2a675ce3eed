/*
 * Describes a time limit whose Type chooses between the default, a temporal window (start and end
 * calendars) and a count of piattelli. Fields are filled through setters and none is required by
 * the class itself. The formatted-date getters render start and end with
 * GenericUtils.server_date_format.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Calendar;

public class TimeType {
    Type type;
    Integer numPiattelli;
    Calendar start;
    Calendar end;

    /**
     * Each type carries a numeric id, readable through getId.
     */
    public enum Type {
        DEFAULT(0),
        TEMPORAL(1),
        NUM_PIATTELLI(2);

        final int id;

        public int getId() {
            return id;
        }

        Type(int id) {
            this.id = id;
        }
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setNumPiattelli(Integer numPiattelli) {
        this.numPiattelli = numPiattelli;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public void setEnd(Calendar end) {
        this.end = end;
    }

    public Integer getNumPiattelli() {
        return numPiattelli;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    /**
     * Requires start to be set; a null start throws NullPointerException at getTime.
     * getFormattedEndDate has the same rule for end.
     */
    public String getFormattedStartDate() {
        return GenericUtils.server_date_format.format(start.getTime());
    }

    public String getFormattedEndDate() {
        return GenericUtils.server_date_format.format(end.getTime());
    }

    public Type getType() {
        return type;
    }
}
