package eu.jalvirix.hiengage.beretta.models;

/**
 * This enum is able to to convert the Compak specialty code name
 * into a numeric id and back.
 */
public enum  CompakSpecialtyCode {

    DEFAULT(0, ""),
    STANDARD 		(7,  "standard"),
    CUSTOM    (17,  "custom"),
    IN_LINE	   (27, "in_line");

    final int id;
    final String name;

    /**
     * With a null name, equalsIgnoreCase is false for every entry, so the result is DEFAULT.
     */
    public static CompakSpecialtyCode fromString(String name) {
        for (CompakSpecialtyCode e : values()) {
            if (e.name.equalsIgnoreCase(name))
                return e;
        }
        return DEFAULT;
    }

    /**
     * An unknown id returns DEFAULT, so 0 and any unmatched number give the same result.
     */
    public static CompakSpecialtyCode fromInteger(int n) {
        for (CompakSpecialtyCode e : values()) {
            if (e.id == n)
                return e;
        }
        return DEFAULT;
    }

    CompakSpecialtyCode(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
