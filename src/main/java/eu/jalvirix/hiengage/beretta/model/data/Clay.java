/*
 * Models one clay thrown within an attempt, holding its shots keyed by shot number and a link back
 * to the owning attempt. getClayResult derives the outcome from shots 1 and 2.
 * getClayRepetitionsAndNTs and isLastAttempt reach the sibling attempts through attempt and its
 * pull. correct reads the series specialty through the same chain, so the attempt, its pull and
 * its series must be set before these methods are called.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Clay {
    private Integer id;
    private Integer machineNumber;
    private Integer targetNumber;
    private Integer clayNumber;
    private ShotDirection direction;
    private CompakClayType clayType;
    private String machineName;
    private Attempt attempt;

    private Clay previousClay;

    private Map<Integer, Shot> shotsMap;

    public boolean belongsToDoubleClayAttempt() {
        return attempt.isDouble();
    }

    public Clay(Attempt attempt, int clayNumber) {
        this.attempt = attempt;
        this.clayNumber = clayNumber;
        shotsMap = new HashMap<>();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Shot numbers start at 1, matching the keys 1 and 2 that getClayResult reads.
     */
    public Shot getShot() {
        return getShot(1);
    }

    public Shot getShot(int shotNumber) {
        return shotsMap.get(shotNumber);
    }

    public Integer getMachineNumber() {
        return machineNumber;
    }

    public void setMachineNumber(Integer machineNumber) {
        this.machineNumber = machineNumber;
    }

    public ShotDirection getDirection() {
        return direction;
    }

    public void setDirection(ShotDirection direction) {
        this.direction = direction;
    }

    public CompakClayType getClayType() {
        return clayType;
    }

    public void setClayType(CompakClayType clayType) {
        this.clayType = clayType;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public Attempt getAttempt() {
        return attempt;
    }

    public void setAttempt(Attempt attempt) {
        this.attempt = attempt;
    }

    public Map<Integer, Shot> getShotsMap() {
        return shotsMap;
    }

    public void setShotsMap(Map<Integer, Shot> shotsMap) {
        this.shotsMap = shotsMap;
    }

    public void addShot(int shotNumber, Shot shot) {
        shotsMap.put(shotNumber, shot);
    }

    public Integer getClayNumber() {
        return clayNumber;
    }

    public void setClayNumber(Integer clayNumber) {
        this.clayNumber = clayNumber;
    }

    public Integer getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(Integer targetNumber) {
        this.targetNumber = targetNumber;
    }

    /**
     * An absent shot yields 0.0f instead of null.
     */
    public float getShotTime(int shotNumber) {
        Shot shot = shotsMap.get(shotNumber);
        if (shot != null) {
            return shot.getHitTime();
        } else {
            return 0.0f;
        }
    }

    /**
     * A hit on shot 1 decides the result, and shot 2 is then ignored. Otherwise only a hit on shot
     * 2 makes the result positive. For example, shot 1 missed with shot 2 OK gives
     * POSITIVE_SECOND_SHOT, and no shots at all gives NEGATIVE.
     */
    public ShotResultType getClayResult() {
        Shot shot1 = shotsMap.get(1);
        Shot shot2 = shotsMap.get(2);
        if (shot1 != null) {
            if (shot1.getResult() == Shot.Result.OK) {
                return ShotResultType.POSITIVE_FIRST_SHOT;
            } else {
                if (shot2 != null) {
                    if (shot2.getResult() == Shot.Result.OK) {
                        return ShotResultType.POSITIVE_SECOND_SHOT;
                    } else {
                        return ShotResultType.NEGATIVE;
                    }
                } else {
                    return ShotResultType.NEGATIVE;
                }
            }
        } else {
            if (shot2 != null) {
                if (shot2.getResult() == Shot.Result.OK) {
                    return ShotResultType.POSITIVE_SECOND_SHOT;
                } else {
                    return ShotResultType.NEGATIVE;
                }
            } else {
                return ShotResultType.NEGATIVE;
            }
        }
    }

    /**
     * From every other attempt in the same pull that is marked REPETITION or NO_TARGET, collects
     * the clay with this clay's number, keyed by that attempt's id. The TreeMap orders the result
     * by ascending attempt id. For example, for clay 2 of attempt 5, where attempt 6 is a
     * REPETITION holding clay 2 and attempt 7 is VALID, the result is {6=that clay}.
     */
    public Map<Integer, Clay> getClayRepetitionsAndNTs() {
        Map<Integer, Clay> clays = new TreeMap<>();
        for (Attempt possibleRepetitionAttempt : attempt.getPull().getAttemptsMap().values()) {
            // Compares by reference to skip the attempt this clay belongs to.
            if (possibleRepetitionAttempt != attempt) {
                if (possibleRepetitionAttempt.getAttemptType() == Attempt.AttemptType.REPETITION ||
                        possibleRepetitionAttempt.getAttemptType() == Attempt.AttemptType.NO_TARGET) {
                    Clay clay = possibleRepetitionAttempt.getClaysMap().get(clayNumber);
                    if (clay != null) {
                        clays.put(possibleRepetitionAttempt.getId(), clay);
                    }
                }
            }
        }
        return clays;
    }

    public Clay getPreviousClay() {
        return previousClay;
    }

    public void setPreviousClay(Clay previousClay) {
        this.previousClay = previousClay;
    }

    public boolean isLastAttempt() {
        return attempt.getPull().getLastAttemptId() == attempt.getId();
    }

    /**
     * Fills only fields that are still unset (null, DEFAULT or empty), so values already on the
     * clay are kept. COMPAK fills clay type, machine name and direction, SKEET fills only
     * direction, and any other specialty changes nothing.
     */
    public void correct(ClayType clayType) {
        // COMPAK falls through so that the direction is corrected as for SKEET
        switch (attempt.getPull().getSeries().getSpecialty()) {
            case COMPAK:
                if (this.clayType == null || this.clayType == CompakClayType.DEFAULT) {
                    this.clayType = clayType.getClayType();
                }
                if (machineName == null || machineName.isEmpty()) {
                    machineName = clayType.getMachineName();
                }
            case SKEET:
                if (direction == null || direction == ShotDirection.DEFAULT) {
                    direction = clayType.getType();
                }
            default:
        }
    }

}
