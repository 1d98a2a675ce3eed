package eu.jalvirix.hiengage.beretta.models;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains information related to a {@link eu.jalvirix.hiengage.beretta.models.Clay}, which can be found
 * inside a {@link eu.jalvirix.hiengage.beretta.models.Attempt}, which in turn is contained in a
 * {@link eu.jalvirix.hiengage.beretta.models.Pull}.
 */
public class Clay {
    /**
     * Assigned only through setId; the constructor leaves it null until a stored id is set.
     */
    private Integer id;
    private Attempt attempt;
    private Integer clayNumber;
    private Map<Integer, Shot> shotsMap;
    private Integer targetNumber;
    private String machineName;
    private Integer machineNumber;
    private ShotDirection direction;
    private CompakClayType clayType;
    private Clay previousClay;

    // Constructor
    public Clay(Attempt attempt, int clayNumber) {
        this.attempt    = attempt;
        this.clayNumber = clayNumber;
        // Starts empty so getShot and addShot work before any shot is recorded.
        this.shotsMap   = new HashMap<>();
    }

    /**
     * Depends on attempt being non-null; a Clay built with a null attempt throws here.
     */
    public boolean belongsToDoubleClayAttempt() {
        return attempt.isDouble();
    }

    // Getters
    public Integer getId() {
        return id;
    }
    @SuppressWarnings("unused")
    public void setId(Integer id) {
        this.id = id;
    }
    public Shot getShot() {
        // Shot numbers are 1-based; this returns the first shot, or null if none was added.
        return getShot(1);
    }
    public Shot getShot(int shotNumber) { return shotsMap.get(shotNumber); }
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
    /**
     * A second shot with the same number replaces the first one.
     */
    public void addShot(int shotNumber, Shot shot) { this.shotsMap.put(shotNumber, shot); }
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
     * A missing shot reports 0, which callers cannot tell apart from a recorded hit time of 0.
     */
    public float getShotTime(int shotNumber) {
        if (this.getShot(shotNumber) != null)
            return this.getShot(shotNumber).getHitTime();
        else
            return 0;
    }

    /**
     * Shot 1 decides first; a miss on shot 1 falls back to shot 2, and with no shots at all the
     * clay counts as missed.
     */
    public ShotResultType getClayResult() {
        Shot shot1 = getShot(1);
        Shot shot2 = getShot(2);
        if (shot1 != null) {
            if (shot1.getResult() == Shot.Result.OK) {
                return ShotResultType.POSITIVE_FIRST_SHOT;
            } else if (shot2 != null){
                return (shot2.getResult() == Shot.Result.OK) ?
                        ShotResultType.POSITIVE_SECOND_SHOT :
                        ShotResultType.NEGATIVE;
            } else {
                return ShotResultType.NEGATIVE;
            }
        } else if (shot2 != null) {
            // Only the second shot is present
            return (shot2.getResult() == Shot.Result.OK) ?
                    ShotResultType.POSITIVE_SECOND_SHOT :
                    ShotResultType.NEGATIVE;
        } else {
            // No shots recorded
            return ShotResultType.NEGATIVE;
        }
    }

    /**
     * Look for repetitions of this clay within the related Pull, and return them ordered by ascending attemptId
     *
     * @return map <Integer, Clay> where the keys are id of Attempts and the values the related Clay
     */
    public Map<Integer, Clay> getClayRepetitionsAndNTs() {
        // TreeMap to have reps/NTs ordered by attemptId
        Map<Integer, Clay> repetitionsMap = new TreeMap<>();
        // Iterate through the attempts in the pull to look for repetitions and/or no-targets
        for (Attempt otherAttempt : attempt.getPull().getAttemptsMap().values()) {
            // Compared by reference so the clay's own attempt is skipped even when another attempt
            // has the same type.
            if (otherAttempt != attempt && (otherAttempt.getAttemptType() == Attempt.AttemptType.REPETITION ||
                    otherAttempt.getAttemptType() == Attempt.AttemptType.NOTARGET)) {
                // Check if the attempt contains a clay with our clay number
                Clay clay = otherAttempt.getClaysMap().get(clayNumber);
                // Attempts without a clay of this number add no entry, so the map can be empty.
                if (clay != null) {
                    // If we found a clay for this repetition add it to the map
                    repetitionsMap.put(otherAttempt.getId(), clay);
                }
            }
        }

        return repetitionsMap;
    }

    public Clay getPreviousClay() {
        return previousClay;
    }
    @SuppressWarnings("unused")
    public void setPreviousClay(Clay previousClay) {
        this.previousClay = previousClay;
    }

    public boolean isLastAttempt() {
        // Uses == on the ids, which compares values only if both are primitive ints; Integer
        // objects would be compared by reference.
        return attempt.getPull().getLastAttemptId() == attempt.getId();
    }

    /**
     * Attempt to fill missing clay information from a provided ClayType
     *
     * @param clay a ClayType possibly containing missing info
     */
    public void correct(ClayType clay) {
        // Only DEFAULT, null or empty fields are filled; values already set are kept.
        switch (attempt.getPull().getSeries().getSpecialty()) {
            case COMPAK:
                // Check for missing Compak info
                if (this.clayType == null || this.clayType == CompakClayType.DEFAULT) {
                    this.clayType = clay.getClayType();
                }
                if (this.machineName == null || this.machineName.isEmpty()) {
                    this.machineName = clay.getMachineName();
                }
                // Intentional fall-through (direction is corrected for both specialties)
            case SKEET:
                if (this.direction == null || this.direction == ShotDirection.DEFAULT) {
                    this.direction = clay.getType();
                }
                break;
            // Other specialties are left unchanged.
            default:
                break;
        }
    }

}
