/*
 * Holds one pull of a series as attempts keyed by integer id and answers questions over those
 * attempts. The repetition and no-target checks and the repetition count each scan every map value
 * and compare its attempt type. The last-attempt lookup takes the largest key and fetches that
 * entry. Both constructors start with an empty HashMap, so addAttempt works without a prior
 * setAttemptsMap call.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.util.HashMap;
import java.util.Map;

public class Pull {
    private Series series;
    private Integer id;
    private Map<Integer, Attempt> attemptsMap;

    public Pull() {
        attemptsMap = new HashMap<>();
    }

    public Pull(int id, Series series) {
        this.id = id;
        this.series = series;
        attemptsMap = new HashMap<>();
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

    public boolean hasNoTargets() {
        for (Attempt attempt : attemptsMap.values()) {
            if (attempt.getAttemptType() == Attempt.AttemptType.NOTARGET) {
                return true;
            }
        }
        return false;
    }

    public int getRepetitionCount() {
    	int count = 0;
        for (Attempt attempt : attemptsMap.values()) {
            if (attempt.getAttemptType() == Attempt.AttemptType.REPETITION) {
            	count++;
            }
        }
        return count;
    }

	/**
	 * Starts from zero, so an empty map, or one with only zero or negative keys, gives 0; for
	 * example, keys {1, 3, 2} give 3.
	 */
	public int getLastAttemptId() {
		int max = 0;
		for (Integer attemptId : attemptsMap.keySet()) {
			max = Math.max(attemptId, max);
		}
		return max;
	}
	
	/**
	 * Zero stands for "no attempt" here, so an attempt stored under key 0 is never returned; the
	 * maximum is computed twice, once for the test and once for the lookup.
	 */
	public Attempt getLastAttempt() {
		if (getLastAttemptId() != 0) {
			return attemptsMap.get(getLastAttemptId());
		}
		return null;
	}

	/**
	 * Reads the attempt with the highest id, so callers need at least one attempt under a positive
	 * key; otherwise getLastAttempt is null and this call throws NullPointerException.
	 */
	public boolean isDouble() {
		return getLastAttempt().isDouble();
	}
}
