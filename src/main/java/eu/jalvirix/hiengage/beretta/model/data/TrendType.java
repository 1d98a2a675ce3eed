/*
 * Maps the trend symbols "=", "+" and "-" to DEFAULT, POSITIVE and NEGATIVE.
 */
package eu.jalvirix.hiengage.beretta.model.data;

public enum TrendType {
    DEFAULT(0, "="),
    POSITIVE(1,"+"),
    NEGATIVE(2,"-");

    final int id;
    final String name;

    TrendType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Null short-circuits to DEFAULT, and any unmatched string, such as "up", also yields DEFAULT,
     * so after the call "=" cannot be told apart from unknown input.
     */
    public static TrendType fromString(String name) {
        if (name == null) return DEFAULT;
        for(TrendType val : values())
            if(val.name.equalsIgnoreCase(name)) {
                return val;
            }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }
}
