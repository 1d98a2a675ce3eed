/*
 * Holds three timing values; each getter substitutes 0F for a missing one, so callers never
 * receive null.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class Stat {
    private Float callTime;
    private Float firstShotTime;
    private Float secondShotTime;

    public Float getCallTime() {
        return callTime != null ? callTime : 0F;
    }

    public Float getFirstShotTime() {
        return firstShotTime != null ? firstShotTime : 0F;
    }

    public Float getSecondShotTime() {
        return secondShotTime != null ? secondShotTime : 0F;
    }
}
