/*
 * Timing figures for the call and for the first and second shots. Each getter turns a null field
 * into 0 (0.0f after numeric promotion), so callers never receive null.
 */
package eu.jalvirix.hiengage.beretta.models;

public class Stat {
    private Float callTime;
    private Float firstShotTime;
    private Float secondShotTime;

    public Float getCallTime() {
        return callTime != null ? callTime : 0;
    }

    public Float getFirstShotTime() {
        return firstShotTime != null ? firstShotTime : 0;
    }

    public Float getSecondShotTime() {
        return secondShotTime != null ? secondShotTime : 0;
    }

}
