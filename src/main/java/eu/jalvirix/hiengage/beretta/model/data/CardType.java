/*
 * Maps a type name to a constant, ignoring case. TAG is matched by "nfc", and an unmatched or null
 * name gives DEFAULT.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum CardType {
    DEFAULT("default"),
    CARD("card"),
    TAG("nfc");

    String name;

    private CardType(String name) {
        this.name = name;
    }

    public static CardType fromString(String name) {
        for(CardType r : CardType.values()) {
            if (r.name.equalsIgnoreCase(name)) {
                return r;
            }
        }
        return DEFAULT;
    }
}
