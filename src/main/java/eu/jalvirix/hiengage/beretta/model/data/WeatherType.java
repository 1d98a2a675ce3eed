/*
 * Maps weather names to enum constants and then to localized text from Android string resources.
 * fromString matches names case-insensitively and falls back to DEFAULT for unknown or null input.
 * getDisplayName then picks the text by each constant's numeric code.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum WeatherType {
    DEFAULT("", -1),
    SUN("sun", 800),
    VARIABLE("variable", 801),
    RAIN("rain", 500);

    String name;
    Integer code;

    WeatherType(String name, Integer code) {
        this.name = name;
        this.code = code;
    }

    public static WeatherType fromString(String name) {
        for (WeatherType type : WeatherType.values()) {
            if(type.name.equalsIgnoreCase(name))
                return type;
        }
        return DEFAULT;
    }

    public static String getDisplayName(Context context, String name) {
        return getDisplayName(context, fromString(name));
    }
    public static String getDisplayName(Context context, WeatherType type) {
        // DEFAULT's code of -1 matches no case, so it yields an empty string.
        switch (type.code) {
            case 500:
                return context.getString(R.string.rain);
            case 800:
                return context.getString(R.string.sun);
            case 801:
                return context.getString(R.string.variable);
        }
        return "";
    }
}
