/*
 * Maps series category names to enum values and picks a localized session title for each category,
 * formatting the given date into it.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum SerieCategoryType {
    DEFAULT(""), IOT_MADE("iot_made"), HAND_MADE("hand_made"), IMPORTED("imported"), SD_LITE("sd_lite");

    String name;

    SerieCategoryType(String name) {
        this.name = name;
    }

    /**
     * Matching ignores case; unmatched or null text falls back to DEFAULT.
     */
    public static SerieCategoryType fromString(String text) {
        for (SerieCategoryType t : SerieCategoryType.values()) {
            if (t.name.equalsIgnoreCase(text)) {
                return t;
            }
        }
        return DEFAULT;
    }

    public static String getDisplayName(Context context, SerieCategoryType type, String date) {
        // Starts from the plain session string, which IOT_MADE and DEFAULT both keep, so the
        // IOT_MADE case only repeats this initial value; for example, HAND_MADE with date d gives
        // the hand-made session string formatted with d.
        String template = context.getString(R.string.session, date);
        switch (type) {
            case IOT_MADE:
                template = context.getString(R.string.session, date);
                break;
            case HAND_MADE:
                template = context.getString(R.string.session_hand_made, date);
                break;
            case IMPORTED:
                template = context.getString(R.string.session_imported, date);
                break;
            case SD_LITE:
                template = context.getString(R.string.session_sd_lite, date);
                break;
            default:
        }

        return template;
    }
}
