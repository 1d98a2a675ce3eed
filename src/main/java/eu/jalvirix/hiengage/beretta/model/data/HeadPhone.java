/*
 * Models a headphone as a ShootingEquipment whose type, technology and connectivity may each come
 * from two sources: an equipment_ value that Gson only reads, and a custom_ value that Gson both
 * reads and writes. The getEarPhoneType, getEarPhoneTech and getEarPhoneConnectivity resolvers
 * prefer the equipment_ value and fall back to the custom_ one. equals and hashCode work on brand,
 * model and those resolved values, so where a label came from does not affect equality. A copy
 * constructor makes a separate copy.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class HeadPhone extends ShootingEquipment implements Parcelable {
    /**
     * The custom_ fields are exposed both ways, so Gson writes them into outgoing JSON.
     */
    @Expose
    private String custom_ear_phones_type;
    @Expose
    private String custom_ear_phones_tech;
    @Expose
    private String custom_ear_phones_connectivity;
    @Expose
    private Long brand_id;
    @Expose
    private Long ear_phones_type_id;
    @Expose
    private Long ear_phones_tech_id;
    @Expose
    private Long ear_phones_connectivity_id;
    /**
     * Read from JSON but left out when writing, so these labels never go back in a payload; the
     * matching custom_ fields and the ids are what gets written.
     */
    @Expose(deserialize = true, serialize = false)
    private String equipment_ear_phones_type;
    @Expose(deserialize = true, serialize = false)
    private String equipment_ear_phones_tech;
    @Expose(deserialize = true, serialize = false)
    private String equipment_ear_phones_connectivity;

    /**
     * Every text field starts empty rather than null, so on a new object the resolvers and getType
     * return "" instead of null.
     */
    public HeadPhone() {
        equipment_brand = "";
        custom_brand = "";
        custom_model = "";
        custom_ear_phones_connectivity = "";
        custom_ear_phones_tech = "";
        custom_ear_phones_type = "";
        equipment_ear_phones_connectivity = "";
        equipment_ear_phones_tech = "";
        equipment_ear_phones_type = "";
        type = "";
    }

    /**
     * Copy constructor: the ids and the text values are copied; equipment_model is not, so the
     * model the user types in the detail screen is the copy's model.
     */
    public HeadPhone(HeadPhone other) {
        this.id = other.getId();
        this.brand_id = other.getBrand_id();
        this.ear_phones_type_id = other.getEar_phones_type_id();
        this.ear_phones_tech_id = other.getEar_phones_tech_id();
        this.ear_phones_connectivity_id = other.getEar_phones_connectivity_id();
        this.equipment_brand = other.getEquipment_brand();
        this.custom_brand = other.getCustom_brand();
        this.custom_model = other.getCustom_model();
        this.custom_ear_phones_tech = other.getCustom_ear_phones_tech();
        this.custom_ear_phones_type = other.getCustom_ear_phones_type();
        this.custom_ear_phones_connectivity = other.getCustom_ear_phones_connectivity();
        this.equipment_ear_phones_type = other.getEquipment_ear_phones_type();
        this.equipment_ear_phones_connectivity = other.getEquipment_ear_phones_connectivity();
        this.equipment_ear_phones_tech = other.getEquipment_ear_phones_tech();
        // getType turns a null source type into "", so the copy's type is never null.
        this.type = other.getType();

    }

    public Long getEar_phones_type_id() {
        return ear_phones_type_id;
    }

    public void setEar_phones_type_id(Long ear_phones_type_id) {
        this.ear_phones_type_id = ear_phones_type_id;
    }

    public Long getEar_phones_tech_id() {
        return ear_phones_tech_id;
    }

    public void setEar_phones_tech_id(Long ear_phones_tech_id) {
        this.ear_phones_tech_id = ear_phones_tech_id;
    }

    public Long getEar_phones_connectivity_id() {
        return ear_phones_connectivity_id;
    }

    public void setEar_phones_connectivity_id(Long ear_phones_connectivity_id) {
        this.ear_phones_connectivity_id = ear_phones_connectivity_id;
    }

    public void setCustom_ear_phones_type(String custom_ear_phones_type) {
        this.custom_ear_phones_type = custom_ear_phones_type;
    }

    public void setCustom_ear_phones_tech(String custom_ear_phones_tech) {
        this.custom_ear_phones_tech = custom_ear_phones_tech;
    }

    public void setCustom_ear_phones_connectivity(String custom_ear_phones_connectivity) {
        this.custom_ear_phones_connectivity = custom_ear_phones_connectivity;
    }

    public void setEquipment_ear_phones_connectivity(String equipment_ear_phones_connectivity) {
        this.equipment_ear_phones_connectivity = equipment_ear_phones_connectivity;
    }

    public void setEquipment_ear_phones_tech(String equipment_ear_phones_tech) {
        this.equipment_ear_phones_tech = equipment_ear_phones_tech;
    }

    public void setEquipment_ear_phones_type(String equipment_ear_phones_type) {
        this.equipment_ear_phones_type = equipment_ear_phones_type;
    }

    public Long getBrand_id() {
        return this.brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    /**
     * Resolves the type label: a non-empty equipment_ value wins, otherwise a non-empty custom_
     * value, otherwise "". For example, equipment "" and custom "In-ear" give "In-ear"; both null
     * give "", never null.
     */
    public String getEarPhoneType() {
        if ((equipment_ear_phones_type != null) && (!equipment_ear_phones_type.equals("")))
            return equipment_ear_phones_type;
        else if ((custom_ear_phones_type != null) && (!custom_ear_phones_type.equals("")))
            return custom_ear_phones_type;
        else
            return "";
    }

    public String getCustom_ear_phones_type() {
        return custom_ear_phones_type;
    }

    public String getCustom_ear_phones_tech() {
        return custom_ear_phones_tech;
    }

    public String getCustom_ear_phones_connectivity() {
        return custom_ear_phones_connectivity;
    }

    public String getEquipment_ear_phones_connectivity() {
        return equipment_ear_phones_connectivity;
    }

    /**
     * Same precedence as getEarPhoneType, applied to connectivity.
     */
    public String getEarPhoneConnectivity() {
        if ((equipment_ear_phones_connectivity != null) && (!equipment_ear_phones_connectivity.equals("")))
            return equipment_ear_phones_connectivity;
        else if ((custom_ear_phones_connectivity != null) && (!custom_ear_phones_connectivity.equals("")))
            return custom_ear_phones_connectivity;
        else
            return "";
    }

    public String getEquipment_ear_phones_tech() {
        return equipment_ear_phones_tech;
    }

    public String getEquipment_ear_phones_type() {
        return equipment_ear_phones_type;
    }

    /**
     * Same precedence, applied to technology; null or empty strings on both sides yield "".
     */
    public String getEarPhoneTech() {
        if ((equipment_ear_phones_tech != null) && (!equipment_ear_phones_tech.equals("")))
            return equipment_ear_phones_tech;
        else if ((custom_ear_phones_tech != null) && (!custom_ear_phones_tech.equals("")))
            return custom_ear_phones_tech;
        else
            return "";
    }

    /**
     * Reports a null type as "" so callers can compare the result without a null check.
     */
    public String getType() {
        if (this.type != null)
            return this.type;
        else return "";
    }

    /**
     * Sets equipment_brand, the same field the default constructor starts as empty.
     */
    public void setMarca(String marca) {
        this.equipment_brand = marca;
    }

    public void setModel(String model) {
        this.equipment_model = model;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Compares brand, then model, then the resolved connectivity, tech and type, and returns false
     * at the first mismatch. Because resolved values are used, a headphone with equipment type "X"
     * equals one that has only custom type "X". The getClass check keeps subclass instances
     * unequal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            HeadPhone other = (HeadPhone) o;
            if (!this.getBrand().equals(other.getBrand())) {
                return false;
            } else if (!this.getModel().equals(other.getModel())) {
                return false;
            } else if (!this.getEarPhoneConnectivity().equals(other.getEarPhoneConnectivity())) {
                return false;
            } else if (!this.getEarPhoneTech().equals(other.getEarPhoneTech())) {
                return false;
            } else {
                return this.getEarPhoneType().equals(other.getEarPhoneType());
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes the same resolved values that equals compares.
     */
    public int hashCode() {
        // Each step multiplies by 31 before adding the next hash, so the same five values in a
        // different order give a different result.
        int result = this.getBrand().hashCode();
        result = result * 31 + this.getModel().hashCode();
        result = result * 31 + this.getEarPhoneConnectivity().hashCode();
        result = result * 31 + this.getEarPhoneTech().hashCode();
        result = result * 31 + this.getEarPhoneType().hashCode();
        return result;
    }
}
