/*
 * Shot outcomes, each with an integer id and a lowercase text label used for lookup.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum ShotResultType {
    DEFAULT(0, "default"),
    POSITIVE_FIRST_SHOT(1, "first_try"),
    POSITIVE_SECOND_SHOT(2, "second_try"),
    NEGATIVE(3, "missed");

    final int id;
    final String name;

    /**
     * Matches the label ignoring case, so "MISSED" gives NEGATIVE, and null or unknown text falls
     * back to DEFAULT.
     */
    public static ShotResultType fromString(String text) {
        for (ShotResultType type : ShotResultType.values()) {
            if (type.name.equalsIgnoreCase(text)) {
                return type;
            }
        }

        return DEFAULT;
    }

    public String getName(){
        return name;
    }

    ShotResultType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
