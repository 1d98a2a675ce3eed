/*
 * Adds a status, a count and a repetition flag to Stat; getCount defaults to 0, but getRepetition
 * can return null.
 */
package eu.jalvirix.hiengage.beretta.model.data;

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
