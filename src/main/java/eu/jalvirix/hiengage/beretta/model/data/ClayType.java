/*
 * Read-only bundle of a shot direction, a number, a machine name and a Compak clay type.
 * Clay.correct uses it as the source of default values for a clay. All fields are set once in the
 * constructor and only read through getters.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public class ClayType {

    private ShotDirection type;
    private Integer number;
    private String machineName;
    private CompakClayType clayType;

    public ClayType(ShotDirection type, Integer id, String machineName, Integer number, CompakClayType clayType) {
        this.type = type;
        this.machineName = machineName;
        this.number = number;
        this.clayType = clayType;
    }

    public ShotDirection getType() {
        return type;
    }

    public Integer getNumber() {
        return number;
    }

    public String getMachineName() {
        return machineName;
    }

    public CompakClayType getClayType() {
        return clayType;
    }
}
