/*
 * Enumerates the shooting specialties, each with a numeric id and a lowercase text key. Both kinds
 * of lookup fall back to DEFAULT when nothing matches. getDisplayName turns a specialty into
 * user-facing text through Android string resources, and isCreatable marks which specialties
 * qualify.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum SpecialtyType {
    DEFAULT(0, ""),
    TRAP(1, "trap"),
    SKEET(2, "skeet"),
    UNIVERSAL_TRAP(3, "universal_trap"),
    COMPAK(4, "compak");


    final int id;
    final String name;

    /**
     * Case-insensitive match on the text key, so "SKEET" gives SKEET; null or unknown text yields
     * DEFAULT.
     */
    public static SpecialtyType fromString(String text) {
        for (SpecialtyType value : SpecialtyType.values()) {
            if (value.getName().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return DEFAULT;
    }

    /**
     * Linear search by id: 3 gives UNIVERSAL_TRAP, and an unknown id such as 7 gives DEFAULT.
     */
    public static SpecialtyType fromInteger(int id) {
        for (SpecialtyType specialtyType : SpecialtyType.values()) {
            if (specialtyType.getId() == id) {
                return specialtyType;
            }
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    /**
     * The int and String overloads both resolve the specialty first and then pass a null compak
     * code, so for COMPAK they always return the resource text and never the custom label.
     */
    public static String getDisplayName(Context context, int value) {
        return getDisplayName(context, SpecialtyType.fromInteger(value), null);
    }

    public static String getDisplayName(Context context, String value) {
        return getDisplayName(context, SpecialtyType.fromString(value), null);
    }

    /**
     * COMPAK with CompakSpecialtyCode.CUSTOM returns the fixed literal "Compak Custom" rather than
     * a resource string, while any other compak value, including null, gives R.string.compak.
     * DEFAULT falls through to an empty string. A null value throws NullPointerException at the
     * switch.
     */
    public static String getDisplayName(Context context, SpecialtyType value, CompakSpecialtyCode compak) {
        switch (value) {
            case SKEET:
                return context.getString(R.string.skeet);
            case TRAP:
                return context.getString(R.string.trap);
            case UNIVERSAL_TRAP:
                return context.getString(R.string.universal_trap);
            case COMPAK:
                return compak == CompakSpecialtyCode.CUSTOM ? "Compak Custom" : context.getString(R.string.compak);
        }
        return "";
    }

    public int getId() {
        return id;
    }

    SpecialtyType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only TRAP, SKEET and UNIVERSAL_TRAP return true; COMPAK and DEFAULT fall through to false.
     */
    public boolean isCreatable() {
        switch (this) {
            case TRAP:
            case SKEET:
            case UNIVERSAL_TRAP:
                return true;
        }
        return false;
    }
}
