/*
 * Maps competition kinds to a numeric id and a lowercase name, and turns either back into a
 * constant, falling back to DEFAULT when nothing matches. getDisplayName resolves a name or a
 * constant to a localized string from Android resources.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

/**
 * This enum is able to to convert the competition type name
 * into a numeric id and a localized display name.
 */
@SuppressWarnings("unused")
public enum  CompetitionType {

    DEFAULT(0, "default"),
    TRAINING     (1, "training"),
    COMPETITION  (2, "competition");

    final int id;
    final String name;

    /**
     * Matching ignores case, so "Training" gives TRAINING, and a null name matches no constant and
     * yields DEFAULT.
     */
    public static CompetitionType fromString(String name) {
        for (CompetitionType e : values()) {
            if (e.name.equalsIgnoreCase(name))
                return e;
        }
        return DEFAULT;
    }

    public static CompetitionType fromId(int id) {
        for (CompetitionType e : values()) {
            if (e.id == id)
                return e;
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    public int getId() { return id; }

    CompetitionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static String getDisplayName(Context context, String type) {
        CompetitionType e = CompetitionType.fromString(type);
        return getDisplayName(context, e);
    }

    public static String getDisplayName(Context context, CompetitionType e) {
        String text = "";
        // DEFAULT has no case here, so its display name is the empty string rather than a
        // resource.
        switch (e) {
            case COMPETITION:
                text = context.getString(R.string.competition);
                break;
            case TRAINING:
                text = context.getString(R.string.training);
                break;
        }
        return text;
    }
}
