/*
 * Extends Stat with total, valid, repetition and no-target counts. The valid, repetition and
 * no-target getters turn null into 0, but getTotCount returns the raw value, which may be null.
 */
package eu.jalvirix.hiengage.beretta.models;

public class TotStat extends Stat {
    private Integer totCount;
    private Integer validCount;
    private Integer repetitionsCount;
    private Integer noTargetCount;

    /**
     * Unlike the other count getters this one has no null fallback, so unboxing its result when it
     * is unset throws NullPointerException.
     */
    public Integer getTotCount() {
        return totCount;
    }

    public void setTotCount(Integer totCount) {
        this.totCount = totCount;
    }

    public Integer getValidCount() {
        return validCount == null ? 0 : validCount;
    }

    public void setValidCount(Integer validCount) {
        this.validCount = validCount;
    }

    public Integer getRepetitionsCount() {
        return repetitionsCount == null ? 0 : repetitionsCount;
    }

    public void setRepetitionsCount(Integer repetitionsCount) {
        this.repetitionsCount = repetitionsCount;
    }

    public Integer getNoTargetCount() {
        return noTargetCount == null ? 0 : noTargetCount;
    }

    public void setNoTargetCount(Integer noTargetCount) {
        this.noTargetCount = noTargetCount;
    }

}
