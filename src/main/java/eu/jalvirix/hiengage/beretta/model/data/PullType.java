/*
 * Lists the pull types, each with the string that names it in data, and tells which of them count
 * as double.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum PullType {

    SINGLE("single"),
    DOUBLE("double"),
    DOUBLE_SIMULTANEOUS("doubleSimultaneous"),
    DOUBLE_ON_SHOT("doubleOnShot"),
    DEFAULT("default");

    public final String name;

    PullType(String name) {
        this.name = name;
    }

    /**
     * Compares the given text with each name ignoring case, so "DOUBLEONSHOT" gives
     * DOUBLE_ON_SHOT; null or unknown text gives DEFAULT instead of throwing.
     */
    public static PullType fromString(String value) {
        for (PullType pt : values()) {
            if (pt.name.equalsIgnoreCase(value)) {
                return pt;
            }
        }
        return PullType.DEFAULT;
    }

    /**
     * SINGLE and DEFAULT are the only types that are not double.
     */
    public boolean isDouble() {
        return this == DOUBLE || this == DOUBLE_ON_SHOT || this == DOUBLE_SIMULTANEOUS;
    }
}
