/*
 * Maps each Compak clay type to a numeric id, a lowercase name, a one-letter icon and a background
 * drawable resource. The name serves both Gson, through the SerializedName annotations, and the
 * case-insensitive lookup in fromString, which falls back to DEFAULT when nothing matches. Callers
 * then read icon and background from the constant they get.
 */
package eu.jalvirix.hiengage.beretta.models;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.R;

/**
 * This enum is able to to convert the information related to the clay type of a
 * Compak specialty clay into a numeric id, a human readable icon and a background drawable.
 */
@SuppressWarnings("unused")
public enum  CompakClayType{

    /**
     * DEFAULT has no SerializedName, an empty name and icon, and -1 in place of a drawable
     * resource.
     */
    DEFAULT     (0, "", "", -1),
    @SerializedName("standard")
    STANDARD    (1, "standard", "S",     R.drawable.ic_compak_standard_background),
    @SerializedName("battue")
    BATTUE		(2, "battue", "B",       R.drawable.ic_compak_battue_background),
    @SerializedName("super-mini")
    SUPER_MINI  (3, "super-mini", "m",   R.drawable.ic_compak_super_mini_background),
    @SerializedName("rabbit")
    RABBIT		(4, "rabbit", "R",       R.drawable.ic_compak_rabbit_background),
    @SerializedName("flash")
    FLASH		(5, "flash", "F",        R.drawable.ic_compak_flash_background),
    /**
     * MINI and SUPER_MINI share the icon "m", so the icon alone does not tell them apart.
     */
    @SerializedName("mini")
    MINI 	    (6, "mini", "m",         R.drawable.ic_compak_mini_background),
    @SerializedName("midi")
    MIDI        (7, "midi", "M",         R.drawable.ic_compak_midi_background);


    final int id;
    final String name;
    public final String icon;
    public final int background;

    /**
     * A null name returns DEFAULT here without reaching the loop, and "Battue" finds BATTUE
     * because case is ignored.
     */
    public static CompakClayType fromString(String name) {
        if (name == null)
            return DEFAULT;

        for (CompakClayType e : values()) {
            if (e.name.equalsIgnoreCase(name))
                return e;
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
