/*
 * Compak specialty codes, each with a numeric id and a name. fromString matches the name ignoring
 * case, and fromInteger matches the id. Both return DEFAULT when nothing matches; for example,
 * fromInteger(17) gives CUSTOM and fromInteger(8) gives DEFAULT.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum CompakSpecialtyCode {

    DEFAULT(0, ""),
    STANDARD (7, "standard"),
    CUSTOM (17, "custom"),
    IN_LINE (27, "in_line");

    final int id;
    final String name;

    CompakSpecialtyCode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static CompakSpecialtyCode fromString(String name) {
        for (CompakSpecialtyCode value : CompakSpecialtyCode.values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return DEFAULT;
    }

    public static CompakSpecialtyCode fromInteger(int number) {
        for (CompakSpecialtyCode value : CompakSpecialtyCode.values()) {
            if (value.id == number) {
                return value;
            }
        }
        return DEFAULT;
    }
}
