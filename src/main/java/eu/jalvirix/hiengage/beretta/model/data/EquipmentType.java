/*
 * Lists equipment categories, each with a numeric id and a lowercase key. It converts a key string
 * back to a category and a category to a localized label. Unknown keys fall back to DEFAULT.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.R;

public enum EquipmentType {
    DEFAULT(0,""),
    RIFLE(1,"rifle"),
    AMMO(2,"ammo"),
    GLASSES(3,"glasses"),
    GILET(4,"gilet"),
    EAR(5,"ear"),
    WEARABLE(6,"wearable"),
    SHOES(7,"shoes"),
    LENS(8,"lens");

    final int id;
    final String name;

    EquipmentType(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Matching ignores case, so "RIFLE" and "rifle" both give RIFLE. Null or unrecognized input
     * matches nothing and yields DEFAULT, and so does "", which matches DEFAULT's empty key.
     */
    public static EquipmentType fromString(String val){
        for (EquipmentType type : values()) {
            if(type.name.equalsIgnoreCase(val)){
                return type;
            }
        }
        return DEFAULT;
    }

    public String getName(){
        return this.name;
    }
    /**
     * DEFAULT shows an empty label. A null val throws NullPointerException at the switch.
     */
    public static String getDisplayName(Context context, EquipmentType val){
        switch (val){
            case DEFAULT: return "";
            case RIFLE: return  context.getString(R.string.my_shot_gun);
            case AMMO: return  context.getString(R.string.my_cartucce);
            case GLASSES: return  context.getString(R.string.my_glasses);
            case GILET: return  context.getString(R.string.my_gilet);
            case EAR: return  context.getString(R.string.my_headphones);
            case WEARABLE: return context.getString(R.string.my_wearables);
            case SHOES: return context.getString(R.string.my_shoes);
            case LENS: return context.getString(R.string.lens);
            default: return "";
        }
    }

    /**
     * Ids run 0 to 8 in declaration order, with DEFAULT as 0.
     */
    public int getId() {
        return id;
    }
}
