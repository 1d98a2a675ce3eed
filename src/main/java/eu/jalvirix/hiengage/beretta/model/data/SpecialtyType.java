/*
 * Enumerates shooting specialties, each with a numeric id and a lowercase key, and resolves either
 * form back to a constant, falling back to DEFAULT. getDisplayName turns a constant into a label
 * drawn from Android string resources; the id and name overloads resolve the constant first and
 * then build the label.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum SpecialtyType {
    DEFAULT(0,""),
    TRAP(1,"trap"),
    SKEET(2,"skeet"),
    UNIVERSAL_TRAP(3,"universal_trap"),
    COMPAK(4, "compak");

    final int id;
    final String name;

    SpecialtyType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Null or unknown names yield DEFAULT; the empty string also matches DEFAULT itself, whose
     * name is "".
     */
    public static SpecialtyType fromString(String name) {
        for(SpecialtyType val : values())
            if(val.name.equalsIgnoreCase(name))
                return val;
        return DEFAULT;
    }

    /**
     * Unknown ids, for example 7, return DEFAULT (id 0).
     */
    public static SpecialtyType fromInteger(int id) {
        for(SpecialtyType val : values())
            if(val.id == id)
                return val;
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    public static String getDisplayName(Context context, int id) {
        return getDisplayName(context, fromInteger(id), null);
    }

    public static String getDisplayName(Context context, String name) {
        return getDisplayName(context, fromString(name), null);
    }

    /**
     * COMPAK with CUSTOM returns a fixed English label that is not taken from resources. The two
     * shorter overloads pass null here, so for COMPAK they always get the resource string. DEFAULT
     * gives "".
     */
    public static String getDisplayName(Context context, SpecialtyType specialtyType, CompakSpecialtyCode compakSpecialtyCode) {
        switch (specialtyType) {
            case DEFAULT:
                return "";
            case COMPAK:
                if(compakSpecialtyCode == CompakSpecialtyCode.CUSTOM)
                    return "Compak Custom";
                else
                    return context.getString(R.string.compak);
            case TRAP:
                return context.getString(R.string.trap);
            case SKEET:
                return context.getString(R.string.skeet);
            case UNIVERSAL_TRAP:
                return context.getString(R.string.universal_trap);
            default:
                return "";
        }
    }

    public int getId() {
        return id;
    }
}
