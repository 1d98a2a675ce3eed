/*
 * Maps weather names stored in the database to constants that each carry a numeric code. It also
 * turns a constant into a localized label through Android string resources; DEFAULT, with code -1,
 * gets an empty label.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum WeatherType {

    DEFAULT("", -1),
    SUN("sun", 800),
    VARIABLE("variable", 801),
    RAIN("rain", 500);


    String name;
    Integer code;

    WeatherType( String db_name, Integer code ) {
        this.name = db_name;
        this.code = code;
    }

    public static WeatherType fromString( String text ) {
        for( WeatherType type : WeatherType.values() ) {
            // Matching ignores case, so "RAIN" gives RAIN; null or an unknown name matches nothing
            // and falls through to DEFAULT.
            if( type.name.equalsIgnoreCase( text ) ) {
                return type;
            }
        }
        return DEFAULT;
    }

    public static String getDisplayName(Context context, String dbName) {
        WeatherType type = WeatherType.fromString(dbName);
        return getDisplayName( context, type);
    }

    public static String getDisplayName(Context context, WeatherType dbName) {
        // Switches on the unboxed code, so DEFAULT (-1) reaches the default branch and returns "".
        switch(dbName.code){
            case 800:
                return context.getString(R.string.sun);
            case 500:
                return context.getString(R.string.rain);
            case 801:
                return context.getString(R.string.variable);
            default:
                return "";
        }
    }
}
