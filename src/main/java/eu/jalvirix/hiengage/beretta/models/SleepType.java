/*
 * Sleep level options, each carrying a lowercase text name.
 */
package eu.jalvirix.hiengage.beretta.models;

public enum SleepType {
    DEFAULT("default"),
    STANDARD("standard"),
    PLENTIFUL("plentiful"),
    LOW("low"),
    NONE("none");

    final String name;

    public String getName() {
        return name;
    }

    SleepType(String name) {
        this.name = name;
    }

    /**
     * Matches the text name case-insensitively, so "PLENTIFUL" gives PLENTIFUL; null or unknown
     * text falls back to DEFAULT, because equalsIgnoreCase(null) is false.
     */
    public static SleepType fromString(String name) {
        for (SleepType value : SleepType.values()) {
            String sName = value.getName();
            if (sName.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return DEFAULT;
    }
}
