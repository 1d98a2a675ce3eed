/*
 * The directions a clay can take, each with a numeric id and a lowercase string name that Gson
 * also uses through SerializedName. fromString matches text to a direction by that name, ignoring
 * case, and falls back to DEFAULT. For example, "CENTER" gives CENTER, while "north" or null gives
 * DEFAULT. getDisplayName gives a localized label for only some directions and an empty string for
 * the rest.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.R;

/**
 * Enum created to represent a possible direction for the clay.
 */
public enum ShotDirection {
    @SerializedName("not_defined")
    DEFAULT(0, "not_defined"),
    @SerializedName("left")
    LEFT(1, "left"),
    @SerializedName("center")
    CENTER(2, "center"),
    @SerializedName("right")
    RIGHT(3, "right"),
    @SerializedName("high1")
    HIGH1(4, "high1"),
    @SerializedName("high2")
    HIGH2(5, "high2"),
    @SerializedName("low1")
    LOW1(6, "low1"),
    @SerializedName("low2")
    LOW2(7, "low2"),
    @SerializedName("going_away")
    GOING_AWAY(8, "going_away"),
    @SerializedName("quartering_going_away_r")
    QUARTERING_GOING_AWAY_R(9, "quartering_going_away_r"),
    @SerializedName("crossing_r")
    CROSSING_R(10, "crossing_r"),
    @SerializedName("quartering_incomer_r")
    QUARTERING_INCOMER_R(11, "quartering_incomer_r"),
    @SerializedName("incomer")
    INCOMER(12, "incomer"),
    @SerializedName("quartering_incomer_l")
    QUARTERING_INCOMER_L(13, "quartering_incomer_l"),
    @SerializedName("crossing_l")
    CROSSING_L(14, "crossing_l"),
    @SerializedName("quartering_going_away_l")
    QUARTERING_GOING_AWAY_L(15, "quartering_going_away_l"),
    @SerializedName("teal")
    TEAL(16, "teal");

    /**
     * The ids run 0 to 16 in declaration order, so each id equals the constant's ordinal.
     */
    final int id;
    final String name;

    /**
     * Compares against the name field, not the constant's Java name, so "going_away" and
     * "GOING_AWAY" both match but "going away" does not.
     */
    public static ShotDirection fromString(String direction) {
        if (direction == null) return DEFAULT;
        for (final eu.jalvirix.hiengage.beretta.model.data.ShotDirection type : eu.jalvirix.hiengage.beretta.model.data.ShotDirection.values()) {
            if (type.name.equalsIgnoreCase(direction)) return type;
        }
        return DEFAULT;
    }

    /**
     * shotDirection must not be null, because a Java switch on a null enum throws
     * NullPointerException.
     */
    public static String getDisplayName(Context context, ShotDirection shotDirection){
        switch (shotDirection){
            case LEFT:
                return context.getString(R.string.left);
            case CENTER:
                return context.getString(R.string.center);
            case RIGHT:
                return context.getString(R.string.right);
            case HIGH1:
            // HIGH1 and HIGH2 share one label, as do LOW1 and LOW2.
            case HIGH2:
                return context.getString(R.string.high);
            case LOW1:
            case LOW2:
                return context.getString(R.string.low);
        }
        // DEFAULT, TEAL and the going-away, crossing, quartering and incomer directions all end up
        // here with an empty label.
        return "";
    }

    public String getName() {
        return name;
    }

    ShotDirection(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
