/*
 * Models one pull in a series as a map from attempt id to Attempt, with a back-reference to its
 * Series. The map is created empty in both constructors but can be replaced through
 * setAttemptsMap. The "last" attempt is the one with the highest id, and getLastAttempt, isDouble
 * and getLastAttemptId all depend on that rule rather than on insertion order, since a HashMap
 * keeps no order.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.HashMap;
import java.util.Map;

public class Pull {
    private Series series;
    private Integer id;
    private Map<Integer, Attempt> attemptsMap;

    public Pull() {
        attemptsMap = new HashMap<>();
    }

    public Pull(int id, Series series)
    {
        this.id = id;
        this.series = series;
        this.attemptsMap = new HashMap<>();
    }


    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Map<Integer, Attempt> getAttemptsMap() {
        return attemptsMap;
    }

    public void setAttemptsMap(Map<Integer, Attempt> attemptsMap) {
        this.attemptsMap = attemptsMap;
    }

    /**
     * put replaces any attempt already stored under the same id.
     */
    public void addAttempt(int id, Attempt attempt) {
        attemptsMap.put(id, attempt);
    }

    public boolean hasRepetitions() {
        for (Attempt attempt : attemptsMap.values()) {
            if (attempt.getAttemptType() == Attempt.AttemptType.REPETITION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one attempt has type NO_TARGET; an empty map gives false.
     */
    public boolean hasNoTargets() {
        for (Attempt attempt : attemptsMap.values()) {
            if (attempt.getAttemptType() == Attempt.AttemptType.NO_TARGET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts REPETITION attempts across the whole map; for types {NORMAL, REPETITION, REPETITION}
     * the result is 2.
     */
    public int getRepetitionCount() {
        int repetitionNumber = 0;

        for (Attempt attempt : attemptsMap.values()) {
            if (attempt.getAttemptType() == Attempt.AttemptType.REPETITION) {
                repetitionNumber++;
            }
        }

        return repetitionNumber;
    }

    /**
     * Scans all keys for the maximum, starting from 0, so keys {1, 3, 2} give 3, while an empty
     * map or one with only keys of 0 or below gives 0.
     */
    public int getLastAttemptId() {
        int id = 0;
        for (Integer iterId : attemptsMap.keySet()) {
            id = Math.max(iterId, id);
        }
        return id;
    }

    /**
     * An id of 0 means "no attempt", so this returns null for an empty map and never returns an
     * attempt stored under key 0 or a negative key; the maximum is computed twice, once for the
     * test and once for the lookup.
     */
    public Attempt getLastAttempt() {
        if (getLastAttemptId() != 0) {
            return attemptsMap.get(getLastAttemptId());
        } else {
            return null;
        }

    }

    /**
     * Takes the double flag from the last attempt only, so the pull must hold at least one attempt
     * with a positive id, otherwise getLastAttempt returns null and this call throws.
     */
    public boolean isDouble() {
        return getLastAttempt().isDouble();
    }
}
