package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

/**
 * RepetitionType : this class is used to track the choice to show repetition pulls in series, etc
 */
public enum RepetitionType {
    /**
     * The ids and names are fixed values; fromString matches the name ignoring case.
     */
    DEFAULT(0, "default"), NO_REPETITION(1, "no repetition"),ONLY_REPETITION(2, "only repetition");

    final int id;
    final String name;

    /**
     * Return the enum related to a certain string
     * @param text string of the name of the enum
     * @return related enum
     */
    public static RepetitionType fromString(String text) {
        // Unknown or null text falls back to DEFAULT.
        for (RepetitionType t : RepetitionType.values()) {
            if (t.name.equalsIgnoreCase(text)) {
                return t;
            }
        }
        return DEFAULT;
    }

    /**
     * Returns a localized string related to a basic string name of the enum
     * @param context current context
     * @param text name of the type
     * @return string description
     */
    public static String getDisplayName(Context context, String text) {
        return getDisplayName(context, RepetitionType.fromString(text));
    }

    /**
     * Returns a localized string related to an enum type
     * @param context current context
     * @param type repetition type
     * @return string description
     */
    public static String getDisplayName(Context context, RepetitionType type) {
        // DEFAULT has no label, so it shows as an empty string rather than null.
        String string = "";
        // A null type throws NullPointerException here when the switch runs.
        switch (type) {
            case NO_REPETITION:
                 string = context.getString(R.string.no_repetitions);
                 break;
            case ONLY_REPETITION:
                 string = context.getString(R.string.only_repetitions);
                 break;
            default:

        }
        return string;
    }


    //region Getters

    public String getName() {
        return name;
    }

    /**
     * True only for ONLY_REPETITION; NO_REPETITION and DEFAULT both give false.
     */
    public Boolean getBoolean() {
        return this.equals(RepetitionType.ONLY_REPETITION);
    }

    public int getId() {
        return id;
    }
    //endregion

    RepetitionType(int id, String name) {
        this.id = id;
        this.name = name; }
}
