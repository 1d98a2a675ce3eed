/*
 * Session kind, training or competition, with lookups by name and by id and helpers that turn it
 * into localized text. Unknown names or ids fall back to DEFAULT, which displays as an empty
 * string.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum CompetitionType {
    DEFAULT(0, "default"),
    TRAINING(1, "training"),
    COMPETITION(2, "competition");

    public static CompetitionType fromString(String name) {
        for (CompetitionType r : CompetitionType.values()) {
            if (r.name.equalsIgnoreCase(name)) {
                return r;
            }
        }
        return DEFAULT;
    }

    public static CompetitionType fromId(int id) {
        for (CompetitionType r : CompetitionType.values()) {
            if (r.id == id) {
                return r;
            }
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    final String name;
    public int getId() {
        return id;
    }

    final int id;

    CompetitionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Chains fromString and the enum overload. For example, "TRAINING" gives the localized
     * training string, and an unknown or null type string gives an empty string, because
     * fromString never returns null.
     */
    public static String getDisplayName(Context context, String type) {
        return getDisplayName(context, fromString(type));
    }

    /**
     * A null type passed directly here throws NullPointerException at the switch. The string
     * overload never passes null.
     */
    public static String getDisplayName(Context context, CompetitionType type) {
        switch (type) {
            case DEFAULT:
                return "";
            case TRAINING:
                return context.getString(R.string.training);
            case COMPETITION:
                return context.getString(R.string.competition);
            default:
                return "";
        }
    }
}
