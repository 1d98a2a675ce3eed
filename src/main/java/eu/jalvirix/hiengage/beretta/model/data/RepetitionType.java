/*
 * Lists the repetition filters, each with a numeric id and a text name, and maps names from stored
 * data back to values and to localized display strings. Both getDisplayName overloads end in the
 * same switch, and the String overload first resolves the name through fromString.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum RepetitionType
{
    DEFAULT(0, "default"),
    NO_REPETITION(1, "no repetition"),
    ONLY_REPETITION(2, "only repetition");

    final int id;
    final String name;

    /**
     * The name is matched ignoring case; null or an unknown name gives DEFAULT.
     */
    public static RepetitionType fromString(String text) {
        for (RepetitionType repetition : RepetitionType.values()) {
            if (repetition.name.equalsIgnoreCase(text)) {
                return repetition;
            }
        }
        return DEFAULT;
    }

    public static String getDisplayName(Context context, String dbName)
    {
        RepetitionType repetitionType = RepetitionType.fromString(dbName);
        return getDisplayName(context, repetitionType);
    }

    /**
     * DEFAULT has no case in the switch, so it gives an empty string; the other two types each
     * give their localized string resource.
     */
    public static String getDisplayName(Context context, RepetitionType repetitionType)
    {
        String lensDisplayName = "";

        switch (repetitionType)
        {
            case NO_REPETITION:
                lensDisplayName = context.getString(R.string.no_repetitions);
                break;
            case ONLY_REPETITION:
                lensDisplayName = context.getString(R.string.only_repetitions);
                break;
        }

        return lensDisplayName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * True only for ONLY_REPETITION; DEFAULT and NO_REPETITION both give false.
     */
    public Boolean getBoolean() {
        return this.equals(ONLY_REPETITION);
    }

    public int getId()
    {
        return id;
    }

    RepetitionType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
