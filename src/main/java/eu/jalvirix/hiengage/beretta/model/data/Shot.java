/*
 * A shot fired at a clay: it holds the clay, hit time, result, reliability and shot number. Two
 * static parsers turn integer codes into the Result and Reliability enums. For example,
 * parseReliability(2) gives LIKELY_KO, and any code not listed gives null, which callers have to
 * handle.
 */
package eu.jalvirix.hiengage.beretta.model.data;

/**
 * Simple class used to represent a shot fired from the target shooter into the clay.
 */
public class Shot {

    /**
     * The code order here (0 is MISSED, 1 is OK) is the reverse of the enum's declaration order,
     * so Result.ordinal() cannot stand in for these codes.
     */
    public static Result parseResult(int value) {
        switch (value) {
            case 0:
                return Result.MISSED;
            case 1:
                return Result.OK;
        }
        return null;
    }

    /**
     * Codes 0 to 3 follow the declaration order of Reliability, so here the code equals the
     * ordinal.
     */
    public static Reliability parseReliability(int value) {
        switch (value) {
            case 0:
                return Reliability.KO;
            case 1:
                return Reliability.PENDING_LIKELY_KO;
            case 2:
                return Reliability.LIKELY_KO;
            case 3:
                return Reliability.OK;
        }
        return null;
    }

    public void setHitTime(float hitTime) {
        this.hitTime = hitTime;
    }

    public void setReliability(Reliability reliability) {
        this.reliability = reliability;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Possible status of the shot.
     */
    public enum Result {
        OK,
        MISSED
    }

    public enum Reliability {
        KO,
        PENDING_LIKELY_KO,
        LIKELY_KO,
        OK
    }

    //Attributes
    private Clay clay;
    private float hitTime;
    private Result result;
    private Reliability reliability;
    /**
     * Boxed, so it stays null until setShotNumber is called.
     */
    private Integer shotNumber;


    public float getHitTime() {
        return hitTime;
    }

    public Reliability getReliability() {
        return reliability;
    }


    public Result getResult() {
        return result;
    }

    public void setShotNumber(Integer shotNumber) {
        this.shotNumber = shotNumber;
    }

    public Integer getShotNumber() {
        return shotNumber;
    }

    public Clay getClay() {
        return clay;
    }

    public void setClay(Clay clay) {
        this.clay = clay;
    }
}
