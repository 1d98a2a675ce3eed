/*
 * Describes a time window with start and end calendars, a count named numPiattelli and a Type
 * selector. Nothing here ties the chosen type to which fields are set.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Calendar;

public class TimeType {
    Calendar start;
    Calendar end;
    Integer numPiattelli;
    Type type;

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
     * Needs start set first, otherwise getTime on null throws NullPointerException. Formatting
     * uses the shared pattern in GenericUtils, and the end-date method behaves the same way.
     */
    public String getFormattedStartDate() {
        return GenericUtils.server_date_format.format(this.start.getTime());
    }

    public String getFormattedEndDate() {
        return GenericUtils.server_date_format.format(this.end.getTime());
    }

    public Type getType() {
        return type;
    }
    /**
     * Each constant carries a fixed id: 0, 1 and 2, in declaration order.
     */
    public enum Type {
        DEFAULT(0),
        TEMPORAL(1),
        NUM_PIATTELLI(2);

        final int id;

        public int getId() {
            return this.id;
        }

        Type(int id) {
            this.id = id;
        }
    }
}
