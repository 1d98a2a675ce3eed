/*
 * Lists the kinds of pull, each with a camel-case text name, and maps text to them.
 */
package eu.jalvirix.hiengage.beretta.models;

public enum PullType {
    SINGLE("single"), DOUBLE("double"), DOUBLE_SIMULTANEOUS("doubleSimultaneous"), DOUBLE_ON_SHOT("doubleOnShot"), DEFAULT("default");


    public final String name;

    PullType(String name) {

        this.name = name;
    }

    /**
     * Matching ignores case, so "DOUBLEONSHOT" gives DOUBLE_ON_SHOT; unknown text or null falls
     * back to DEFAULT.
     */
    public static PullType fromString(String text) {
        for (PullType b : PullType.values()) {
            if (b.name.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return DEFAULT;
    }


    /**
     * SINGLE and DEFAULT are the only kinds that count as not double.
     */
    public boolean isDouble() {
        return this == DOUBLE || this == DOUBLE_ON_SHOT ||  this ==  DOUBLE_SIMULTANEOUS;
    }
}
