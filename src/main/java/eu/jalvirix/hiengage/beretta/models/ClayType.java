package eu.jalvirix.hiengage.beretta.models;

/**
 * This class contains information about the ClayType that can be present in a {@link eu.jalvirix.hiengage.beretta.models.Clay}
 * used to try to correct clays whose info is missing.
 *
 */
public class ClayType {
    private ShotDirection type;
    private Integer number;
    private String machineName;
    private CompakClayType clayType;

    /**
     * The start argument is not stored.
     */
    public ClayType(ShotDirection dir, Integer start, String mname, Integer num, CompakClayType cType) {
        this.type = dir;
        this.machineName = mname;
        this.number = num;
        this.clayType = cType;
    }

    /**
     * Copied into Clay.direction by Clay.correct.
     */
    public ShotDirection getType() { return type; }

    public Integer getNumber() { return number; }

    public String getMachineName() {
        return machineName;
    }

    public CompakClayType getClayType() {
        return clayType;
    }
}
