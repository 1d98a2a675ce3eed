/*
 * Ammunition record that extends ShootingEquipment and is read and written by Gson through its
 * @Expose fields. Weight and ball type each have a custom value that is serialized and an
 * equipment value that is only read from JSON. The resolving getters getAmmoWeight and
 * getAmmoBallType prefer the equipment value over the custom one. The no-argument constructor
 * starts every string empty and recharged false. equals and hashCode work on the resolved
 * descriptive values, not on ids.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Ammo extends ShootingEquipment implements Parcelable {

    /**
     * The three id fields are serialized and copied, but they take no part in equals or hashCode.
     */
    @Expose
    private Long ammo_weight_id;
    @Expose
    private Long ammo_ball_id;
    @Expose
    private Long brand_id;
    @Expose
    private String speed;
    @Expose
    private Boolean recharged;

    @Expose
    private String custom_ammo_weight;
    @Expose
    private String custom_ammo_ball_type;

    /**
     * Gson fills these two fields when reading JSON and never writes them out, so they only ever
     * hold what was received.
     */
    @Expose(serialize = false, deserialize = true)
    private String equipment_ammo_weight;
    @Expose(serialize = false, deserialize = true)
    private String equipment_ammo_ball_type;

    /**
     * Also sets the ShootingEquipment fields equipment_brand, custom_model, custom_brand and
     * setup, so a new instance starts with empty strings and an empty setup list rather than
     * nulls.
     */
    public Ammo() {
        equipment_brand = "";
        custom_model = "";
        custom_brand = "";
        custom_ammo_weight = "";
        custom_ammo_ball_type = "";
        equipment_ammo_weight = "";
        equipment_ammo_ball_type = "";
        speed = "";
        recharged = false;
        setup = new ArrayList<>();
    }

    /**
     * Copy constructor; setup is shared with the other instance rather than duplicated.
     */
    public Ammo(Ammo other) {
        this.id = other.getId();
        this.ammo_weight_id = other.ammo_weight_id;
        this.ammo_ball_id = other.ammo_ball_id;
        this.brand_id = other.brand_id;
        this.equipment_brand = other.getEquipment_brand();
        this.custom_brand = other.getCustom_brand();
        this.custom_model = other.getCustom_model();
        // Values copied through the null-safe getters turn a null field into an empty string or
        // false in the copy. getCustom_ammo_ball_type returns the raw field, so a null there stays
        // null.
        this.custom_ammo_weight = other.getCustom_ammo_weight();
        this.custom_ammo_ball_type = other.getCustom_ammo_ball_type();
        this.equipment_ammo_weight = other.getEquipment_ammo_weight();
        this.equipment_ammo_ball_type = other.getEquipment_ammo_ball_type();
        this.speed = other.getSpeed();
        this.recharged = other.getRecharged();
        this.setup = other.getSetup();
        this.type = other.getType();
    }

    public void setAmmo_weight_id(Long ammo_weight_id) {
        this.ammo_weight_id = ammo_weight_id;
    }

    public void setAmmo_ball_id(Long ammo_ball_id) {
        this.ammo_ball_id = ammo_ball_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    public String getSpeed() {
        return speed != null ? speed : "";
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * A null recharged reads as false, so equals and hashCode can call equals and hashCode on the
     * result without a null check.
     */
    public Boolean getRecharged() {
        return recharged != null ? recharged : false;
    }

    public void setRecharged(Boolean recharged) {
        this.recharged = recharged;
    }

    public String getCustom_ammo_weight() {
        return custom_ammo_weight != null ? custom_ammo_weight : "";
    }

    /**
     * Returns the first non-empty value, equipment first, then custom, else an empty string. For
     * example, equipment "" with custom "32g" gives "32g", and equipment "28g" wins over any
     * custom value.
     */
    public String getAmmoWeight() {
        if (equipment_ammo_weight != null && !equipment_ammo_weight.equals("")) {
            return equipment_ammo_weight;
        } else if (custom_ammo_weight != null && !custom_ammo_weight.equals("")) {
            return custom_ammo_weight;
        } else {
            return "";
        }
    }

    public void setCustom_ammo_weight(String custom_ammo_weight) {
        this.custom_ammo_weight = custom_ammo_weight;
    }

    public String getCustom_ammo_ball_type() {
        return custom_ammo_ball_type;
    }

    /**
     * Uses the same precedence as getAmmoWeight, applied to the ball type.
     */
    public String getAmmoBallType() {
        if (equipment_ammo_ball_type != null && !equipment_ammo_ball_type.equals("")) {
            return equipment_ammo_ball_type;
        } else if (custom_ammo_ball_type != null && !custom_ammo_ball_type.equals("")) {
            return custom_ammo_ball_type;
        } else {
            return "";
        }
    }

    public void setCustom_ammo_ball_type(String custom_ammo_ball_type) {
        this.custom_ammo_ball_type = custom_ammo_ball_type;
    }

    public String getEquipment_ammo_weight() {
        return equipment_ammo_weight != null ? equipment_ammo_weight : "";
    }

    public void setEquipment_ammo_weight(String equipment_ammo_weight) {
        this.equipment_ammo_weight = equipment_ammo_weight;
    }

    public String getEquipment_ammo_ball_type() {
        return equipment_ammo_ball_type != null ? equipment_ammo_ball_type : "";
    }

    public void setEquipment_ammo_ball_type(String equipment_ammo_ball_type) {
        this.equipment_ammo_ball_type = equipment_ammo_ball_type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Ammo ammo = (Ammo) o;
        // Two Ammo objects are equal when brand, model, resolved weight, speed, recharged and
        // resolved ball type all match. Ids and setup are not compared.
        if(!(this.getBrand().equals(ammo.getBrand()) && this.getModel().equals(ammo.getModel())&& this.getAmmoWeight().equals(ammo.getAmmoWeight())&& this.getSpeed().equals(ammo.getSpeed())&& this.getRecharged().equals(ammo.getRecharged())&& this.getAmmoBallType().equals(ammo.getAmmoBallType())))
            return false;
        else return true;
    }

    /**
     * Hashes the same resolved values that equals compares.
     */
    @Override
    public int hashCode() {
        int result = getBrand().hashCode();
        result = 31 * result + getModel().hashCode();
        result = 31 * result + getAmmoWeight().hashCode();
        result = 31 * result + getSpeed().hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so two records that differ only
        // in recharged hash differently.
        result = 31 * result + getRecharged().hashCode();
        result = 31 * result + getAmmoBallType().hashCode();
        return result;
    }
}
