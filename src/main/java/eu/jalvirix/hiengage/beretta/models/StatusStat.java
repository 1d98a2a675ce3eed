/*
 * Adds a status string and a count that reads 0 when unset, plus a repetition flag that is
 * returned as stored and may be null.
 */
package eu.jalvirix.hiengage.beretta.models;

public class StatusStat extends Stat {
    private String status;
    private Integer count;
    private Boolean isRepetition;

    public String getStatus() {
        return status;
    }

    public Integer getCount() {
        return count != null ? count : 0;
    }

    public Boolean getRepetition() {
        return isRepetition;
    }

}
