/*
 * Lists the doubles configurations, each paired with a pattern string. fromString maps a string
 * back to the constant whose description is exactly equal. Null or unmatched text falls back to
 * DEFAULT, so callers never receive null.
 */
package eu.jalvirix.hiengage.beretta.model.data.series;

public enum CompakDoublesConfiguration {
    DEFAULT(""),
    FIVE_SINGLES("|||||"),
    DOUBLE_THREE_SINGLES("[]|||"),
    DOUBLE_THREE_SINGLES_SIM("{}|||"),
    TWO_DOUBLES_ONE_SINGLE("[][]|"),
    TWO_DOUBLES_ONE_SINGLE_SIM("{}{}|"),
    SINGLE_DOUBLE_TWO_SINGLES("|[]||"),
    SINGLE_DOUBLE_TWO_SINGLES_SIM("|{}||"),
    SINGLE_TWO_DOUBLES("|[][]"),
    SINGLE_TWO_DOUBLES_SIM("|{}{}"),
    TWO_SINGLES_DOUBLES_SINGLE("||[]|"),
    TWO_SINGLES_DOUBLES_SINGLE_SIM("||{}|"),
    THREE_SINGLES_DOUBLE("|||[]"),
    THREE_SINGLES_DOUBLE_SIM("|||{}"),
    DOUBLE_SINGLE_DOUBLE("[]|[]"),
    DOUBLE_SINGLE_DOUBLE_SIM("{}|{}")
    ;
    final String description;

    public String getDescription() {
        return description;
    }

    CompakDoublesConfiguration(String description) {
        this.description = description;
    }

    /**
     * Linear scan in declaration order with exact, case-sensitive equality; for example,
     * fromString("|||[]") returns THREE_SINGLES_DOUBLE, while "|||[ ]" returns DEFAULT.
     */
    public static CompakDoublesConfiguration fromString(String text) {
        if (text == null)
            return DEFAULT;

        for (CompakDoublesConfiguration b : CompakDoublesConfiguration.values())
            if (b.description.equals(text))
                return b;

        return DEFAULT;
    }
}
