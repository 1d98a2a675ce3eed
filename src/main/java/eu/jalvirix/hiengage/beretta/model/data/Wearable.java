/*
 * Models a wearable item of shooting equipment whose function can be stored either in
 * equipment_wearable_function or in custom_wearable_function. getWearableFunction resolves which
 * of the two applies. Equality and hashing use that resolved function together with the inherited
 * brand and model getters, so two objects that keep the function in different fields can still be
 * equal.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import com.google.gson.annotations.Expose;

public class Wearable extends ShootingEquipment {

    @Expose private Long wearable_function_id;

    @Expose private String custom_wearable_function;

    /**
     * Under Gson's Expose handling, this field is read from incoming JSON but left out when
     * serializing.
     */
    @Expose(serialize = false, deserialize = true)
    private String equipment_wearable_function;

    /**
     * wearable_function_id is not carried over, so the copy holds null there; equals and hashCode
     * never read it.
     */
    public Wearable(Wearable wearable) {
        this.id = wearable.getId();
        this.equipment_brand = wearable.getEquipment_brand();
        this.custom_brand = wearable.getCustom_brand();
        this.custom_model = wearable.getCustom_model();
        this.custom_wearable_function = wearable.getCustom_wearable_function();
        this.equipment_wearable_function = wearable.getEquipment_wearable_function();
    }

    /**
     * Fields start as empty strings rather than null, and getWearableFunction treats the empty
     * string as unset.
     */
    public Wearable() {
        //init
        equipment_brand             = "";
        custom_model                = "";
        custom_brand                = "";
        custom_wearable_function    = "";
        equipment_wearable_function = "";
        type                        = "";
    }

    public Long getWearable_function_id() {
        return wearable_function_id;
    }

    public void setWearable_function_id(Long wearable_function_id) {
        this.wearable_function_id = wearable_function_id;
    }

    public void setCustom_wearable_function(String custom_wearable_function) {
        this.custom_wearable_function = custom_wearable_function;
    }

    public void setEquipment_wearable_function(String equipment_wearable_function) {
        this.equipment_wearable_function = equipment_wearable_function;
    }

    public String getCustom_wearable_function() {
        return custom_wearable_function;
    }

    public String getEquipment_wearable_function() {
        return equipment_wearable_function;
    }

    /**
     * Return the current equipment function of the equipment.
     */
    public String getWearableFunction() {
        // The equipment value wins when present, and the custom text is used only when the
        // equipment value is null or empty; for example, equipment "" with custom "Vest" gives
        // "Vest". The result is never null.
        if (this.equipment_wearable_function == null || this.equipment_wearable_function.equals("")) {
            if (this.custom_wearable_function == null || this.custom_wearable_function.equals("")) {
                return "";
            } else {
                return this.custom_wearable_function;
            }
        } else {
            return this.equipment_wearable_function;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Wearable wearable = (Wearable) o;
        // Resolved values are compared rather than ids, so two wearables with different ids but
        // the same brand, model and function are equal.
        if (!getBrand().equals(wearable.getBrand())) return false;
        if (!getModel().equals(wearable.getModel())) return false;
        if (!getWearableFunction().equals(wearable.getWearableFunction())) return false;
        return true;
    }

    /**
     * Hashes the same resolved values that equals compares.
     */
    @Override
    public int hashCode() {
        int result = getBrand().hashCode();
        result = 31 * result + getModel().hashCode();
        result = 31 * result + getWearableFunction().hashCode();
        return result;
    }

}
