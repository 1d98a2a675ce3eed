/*
 * Compak clay kinds, each with a numeric id, a lowercase wire name, a short icon letter and a
 * drawable resource for the background. The @SerializedName values let Gson map JSON strings
 * directly to constants. fromString makes the same match by hand, ignoring case.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.R;

public enum CompakClayType {
    DEFAULT(0, "", "", -1),
    @SerializedName("standard")
    STANDARD(1, "standard", "S", R.drawable.ic_compak_standard_background),
    @SerializedName("battue")
    BATTUE(2, "battue", "B", R.drawable.ic_compak_battue_background),
    /**
     * SUPER_MINI and MINI both use the icon "m", so the icon letter alone does not identify the
     * type.
     */
    @SerializedName("super-mini")
    SUPER_MINI(3, "super-mini", "m", R.drawable.ic_compak_super_mini_background),
    @SerializedName("rabbit")
    RABBIT(4, "rabbit", "R", R.drawable.ic_compak_rabbit_background),
    @SerializedName("flash")
    FLASH(5, "flash", "F", R.drawable.ic_compak_flash_background),
    @SerializedName("mini")
    MINI(6, "mini", "m", R.drawable.ic_compak_mini_background),
    @SerializedName("midi")
    MIDI(7, "midi", "M", R.drawable.ic_compak_midi_background);

    final int id;
    final String name;
    public final String icon;
    public final int background;

    /**
     * Null returns DEFAULT at once. Otherwise the name is compared case-insensitively, so "BATTUE"
     * gives BATTUE, and an unmatched name gives DEFAULT.
     */
    public static CompakClayType fromString(String name) {
        if (name == null) {
            return DEFAULT;
        }
        for (CompakClayType value : CompakClayType.values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    CompakClayType(int id, String name, String icon, int background) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.background = background;
    }
}
