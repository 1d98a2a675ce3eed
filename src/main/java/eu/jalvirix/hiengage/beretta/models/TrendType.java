/*
 * Trend direction with an id and a sign symbol: "=" for DEFAULT, "+" for POSITIVE and "-" for
 * NEGATIVE.
 */
package eu.jalvirix.hiengage.beretta.models;

public enum TrendType {
    DEFAULT(0, "="),
    POSITIVE(1, "+"),
    NEGATIVE(2, "-"),;

    final int id;
    final String name;

    public String getName() {
        return name;
    }

    TrendType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static TrendType fromString(String text) {
        // Null returns DEFAULT at once; otherwise the text is matched against the symbols, so "+"
        // gives POSITIVE and unknown text gives DEFAULT.
        if(text == null) return DEFAULT;

        for (TrendType trendType : TrendType.values()) {
            if (trendType.getName().equalsIgnoreCase(text)) {
                return trendType;
            }
        }
        return DEFAULT;
    }
}
