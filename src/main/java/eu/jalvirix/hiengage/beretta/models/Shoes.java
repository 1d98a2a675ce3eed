/*
 * Represents a shoes equipment entry whose fields marked with @Expose take part in Gson mapping.
 * The server-side shoe type is read from JSON but never written back. The displayed type prefers
 * that server value over the custom one. Equality and hashing use brand, model and the resolved
 * type.
 */
package eu.jalvirix.hiengage.beretta.models;

import com.google.gson.annotations.Expose;

public class Shoes extends ShootingEquipment {

    @Expose
    private Long brand_id;
    @Expose
    private Long shoes_type_id;
    @Expose
    private String custom_shoes_type;
    /**
     * Deserialized only, so it is read from JSON but left out of any serialized output.
     */
    @Expose(deserialize = true, serialize = false)
    private String equipment_shoes_type;


    /**
     * Strings start empty so that getShoesType returns an empty string rather than meeting nulls.
     */
    public Shoes() {
        this.equipment_brand = "";
        this.custom_brand = "";
        this.equipment_brand = "";
        this.custom_shoes_type = "";
        this.equipment_shoes_type = "";
        this.type = "";
    }

    /**
     * Copies id, brand, custom brand, custom model and both shoe types; brand_id, shoes_type_id
     * and type keep their default values.
     */
    public Shoes(Shoes shoes) {
        this.id = shoes.getId();
        this.equipment_brand = shoes.getEquipment_brand();
        this.custom_brand = shoes.getCustom_brand();
        this.custom_model = shoes.getCustom_model();
        this.custom_shoes_type = shoes.getCustom_shoes_type();
        this.equipment_shoes_type = shoes.getEquipment_shoes_type();
    }

    public void setEquipment_shoes_type(String equipment_shoes_type) {
        this.equipment_shoes_type = equipment_shoes_type;
    }

    public Long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    public Long getShoes_type_id() {
        return shoes_type_id;
    }

    public void setShoes_type_id(Long shoes_type_id) {
        this.shoes_type_id = shoes_type_id;
    }

    public String getCustom_shoes_type() {
        return custom_shoes_type;
    }

    public void setCustom_shoes_type(String custom_shoes_type) {
        this.custom_shoes_type = custom_shoes_type;
    }

    /**
     * Non-empty equipment type wins. For example, an empty equipment type with custom type "Trail"
     * gives "Trail", and both null give "".
     */
    public String getShoesType() {
        if(equipment_shoes_type != null && !equipment_shoes_type.equals(""))
            return equipment_shoes_type;
        else if (custom_shoes_type != null && !custom_shoes_type.equals(""))
            return custom_shoes_type;
        else return "";
    }

    public String getEquipment_shoes_type() {
        return equipment_shoes_type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a Shoes.
        if (o == null || getClass() != o.getClass()) return false;

        Shoes shoes = (Shoes) o;

        // Equality compares display values, and hashCode hashes the same values.
        if (!getBrand().equals(shoes.getBrand())) return false;
        if (!getModel().equals(shoes.getModel())) return false;
        return getShoesType().equals(shoes.getShoesType());

    }

    @Override
    public int hashCode() {
        // Combines the same three values as equals with the factor 31, so equal objects get equal
        // hashes.
        int result = getBrand().hashCode();
        result = 31 * result + getModel().hashCode();
        result = 31 * result + getShoesType().hashCode();
        return result;
    }
}
