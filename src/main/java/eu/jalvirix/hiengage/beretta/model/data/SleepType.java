/*
 * Maps sleep-setting strings to constants, and fromString matches names case-insensitively.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum SleepType {
    DEFAULT("default"),
    STANDARD("standard"),
    PLENTIFUL("plentiful"),
    LOW("low"),
    NONE("none");

    final String name;

    SleepType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns DEFAULT for null or unknown input, because equalsIgnoreCase(null) is false; "Low"
     * gives LOW.
     */
    public static SleepType fromString(String name) {
        for(SleepType val : values())
            if(val.name.equalsIgnoreCase(name))
                return val;
        return DEFAULT;
    }
}
