/*
 * Lists shot outcomes, each with an int id and a text name; fromString maps text back to a
 * constant.
 */
package eu.jalvirix.hiengage.beretta.models;

public enum ShotResultType {
    DEFAULT(0, "default"),
    POSITIVE_FIRST_SHOT(1, "first_try"),
    POSITIVE_SECOND_SHOT(2, "second_try"),
    NEGATIVE(3, "missed");

    final int id;
    final String name;

    /**
     * Matches case-insensitively, so "MISSED" gives NEGATIVE; null or unrecognised text gives
     * DEFAULT.
     */
    public static ShotResultType fromString(final String string) {
        for (ShotResultType r : values()) {
            if (r.name.equalsIgnoreCase(string)) {
                return r;
            }
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    ShotResultType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
