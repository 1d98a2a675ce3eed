/*
 * Lists the ways a session (series) can be created, with the string that names each in data. It
 * also builds the localized session title for each kind.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum SerieCategoryType
{
    DEFAULT(""),
    IOT_MADE("iot_made"),
    HAND_MADE("hand_made"),
    IMPORTED("imported"),
    SD_LITE("sd_lite");

    String name;

    SerieCategoryType(String name)
    {
        this.name = name;
    }

    /**
     * The match ignores case; the empty string matches DEFAULT by its name, and null or unknown
     * text falls back to DEFAULT.
     */
    public static SerieCategoryType fromString(String text)
    {
        for (SerieCategoryType mode : SerieCategoryType.values())
        {
            if (mode.name.equalsIgnoreCase(text))
            {
                return mode;
            }
        }

        return DEFAULT;
    }

    /**
     * The session string is used first, and IOT_MADE and DEFAULT both keep it. The other three
     * types swap in their own string resource. Each format gets displayNumber, so HAND_MADE with
     * "3" gives the session_hand_made text with "3" filled in.
     */
    public static String getDisplayName(Context context, SerieCategoryType type, String displayNumber)
    {
        String displayName = context.getString(R.string.session, displayNumber);

        switch (type)
        {
            case IOT_MADE:
                displayName = context.getString(R.string.session, displayNumber);
                break;
            case HAND_MADE:
                displayName = context.getString(R.string.session_hand_made, displayNumber);
                break;
            case IMPORTED:
                displayName = context.getString(R.string.session_imported, displayNumber);
                break;
            case SD_LITE:
                displayName = context.getString(R.string.session_sd_lite, displayNumber);
                break;
            default:
                break;
        }

        return displayName;
    }
}
