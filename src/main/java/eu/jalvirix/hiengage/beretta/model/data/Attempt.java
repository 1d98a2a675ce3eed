/*
 * Models one attempt within a pull: its kind, the previous kind, call time, platform and the clays
 * thrown, keyed by clay number. addClay also increments the clay counter on the pull's series, so
 * the pull must be set before any clay is added. Putting a clay directly into the map returned by
 * getClaysMap skips that count.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.HashMap;
import java.util.Map;

public class Attempt {

    public enum AttemptType {
        VALID(0, "valid"),
        REPETITION(1, "repetition"),
        NO_TARGET(2, "noTarget")
        ;

        final int id;
        final String name;

        /**
         * Matches case-insensitively against the stored names, so "NOTARGET" gives NO_TARGET.
         * Unknown or null input falls back to VALID, because equalsIgnoreCase(null) is false.
         */
        public static AttemptType fromString(String name) {
            for (AttemptType value : AttemptType.values()) {
                if (value.name.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            return VALID;
        }

        public String getName() {
            return name;
        }

        AttemptType(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private Integer id;
    private Pull pull;
    private Float callTime;
    private Integer platform;
    private AttemptType attemptType;
    private AttemptType previousAttemptType;
    private Map<Integer, Clay> claysMap = new HashMap<>();

    /**
     * Two or more distinct clay numbers make a double. Putting a clay under a number already
     * present replaces it, so the size does not grow.
     */
    public boolean isDouble() {
        return claysMap.size() > 1;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Pull getPull() {
        return pull;
    }

    public void setPull(Pull pull) {
        this.pull = pull;
    }

    public Float getCallTime() {
        return callTime;
    }

    public void setCallTime(Float callTime) {
        this.callTime = callTime;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public AttemptType getAttemptType() {
        return attemptType;
    }

    public void setAttemptType(AttemptType attemptType) {
        this.attemptType = attemptType;
    }

    public Map<Integer, Clay> getClaysMap() {
        return claysMap;
    }

    public void setClaysMap(Map<Integer, Clay> claysMap) {
        this.claysMap = claysMap;
    }

    /**
     * Reusing a clay number replaces the earlier clay but still increments the series counter once
     * more. A null pull throws NullPointerException after the clay is stored.
     */
    public void addClay(int clayNumber, Clay clay) {
        claysMap.put(clayNumber, clay);
        pull.getSeries().incClayCounter();
    }

    public AttemptType getPreviousAttemptType() {
        return previousAttemptType;
    }

    public void setPreviousAttemptType(AttemptType previousAttemptType) {
        this.previousAttemptType = previousAttemptType;
    }
}
