/*
 * Models a worn piece of shooting equipment whose function comes either from a server-side
 * function name or from free text. Gson's @Expose marks the fields it reads and writes;
 * equipment_wearable_function is only read from JSON, never written. equals and hashCode use the
 * resolved brand, model and function, so two wearables match whichever field holds those values.
 */
package eu.jalvirix.hiengage.beretta.models;

import com.google.gson.annotations.Expose;

public class Wearable extends ShootingEquipment {

    @Expose
    private Long wearable_function_id;

    @Expose
    private String custom_wearable_function;

    @Expose(serialize = false, deserialize = true)
    private String equipment_wearable_function;

    /**
     * Starting these fields as empty strings makes getWearableFunction return "" when nothing is
     * set; wearable_function_id stays null.
     */
    public Wearable( ) {
        equipment_brand = "";
        custom_model = "";
        custom_brand = "";
        custom_wearable_function = "";
        equipment_wearable_function = "";
        type = "";
    }

    /**
     * Copies id, brand, model and function text only; wearable_function_id and type are left null
     * in the copy.
     */
    public Wearable( Wearable s ) {
        this.id = s.getId();
        this.equipment_brand = s.getEquipment_brand();
        this.custom_brand = s.getCustom_brand();
        this.custom_model = s.getCustom_model();
        this.custom_wearable_function = s.getCustom_wearable_function();
        this.equipment_wearable_function = s.getEquipment_wearable_function();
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
     * Prefers the server-side function name, then the custom one, then "". For example, equipment
     * "" and custom "Vest" give "Vest".
     */
    public String getWearableFunction( ) {
        return equipment_wearable_function != null && !equipment_wearable_function.equals("") ?
                equipment_wearable_function :
                custom_wearable_function != null && !custom_wearable_function.equals("") ?
                        custom_wearable_function :
                        "";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Wearable that = (Wearable) o;

        // Compares resolved values rather than raw fields, so a function held in
        // equipment_wearable_function equals the same text held in custom_wearable_function.
        if (!getBrand().equals(that.getBrand())) return false;
        if (!getModel().equals(that.getModel())) return false;
        return  getWearableFunction().equals(that.getWearableFunction());

    }

    /**
     * Hashes the resolved brand, model and function, the same values that equals compares.
     */
    @Override
    public int hashCode() {
        int result = getBrand().hashCode();
        result = 31 * result + getModel().hashCode();
        result = 31 * result + getWearableFunction().hashCode();
        return result;
    }
}
