/*
 * Models a shotgun record that Gson reads from and writes to JSON, keeping for each part (caliber,
 * scope, grip, each barrel bottleneck) a numeric id, an equipment name that is only read from
 * JSON, and a user-typed custom name. Resolving getters such as getCaliber return the equipment
 * name when it is non-empty and otherwise fall back to the custom name. Most other string getters
 * turn null into "". equals and hashCode are built on these resolved, null-free values, with dates
 * compared as formatted text rather than as Date objects.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;

public class ShotGun extends ShootingEquipment implements Parcelable {

    /**
     * On reading, Gson accepts this id under any of the three keys; on writing, it always uses
     * brand_id.
     */
    @Expose
    @SerializedName(value = "brand_id", alternate = {"equipment_brand_id", "equipmentBrandId"})
    private Long brand_id;
    /**
     * Neither constructor sets these numeric ids, so they stay null until a setter or JSON fills
     * them, and a copy made with the copy constructor leaves them null.
     */
    @Expose
    private Long model_id;
    @Expose
    private Long caliber_id;
    @Expose
    private Long scope_id;
    @Expose
    private Long grip_id;
    @Expose
    private Long first_barrel_bottleneck_id;
    @Expose
    private Long second_barrel_bottleneck_id;

    @Expose
    private Date last_maintenance_intervention_date;
    @Expose
    private String last_maintenance_intervention_type;
    /**
     * Two getter/setter pairs work on this one field: getFirstSerial/setFirstSerial and
     * getSerial1/setSerial1, and likewise for second_serial.
     */
    @Expose
    private String first_serial;
    @Expose
    private String second_serial;
    /**
     * Custom names count only when the matching equipment_ value is null or empty; their own
     * getters return them unchanged, null included.
     */
    @Expose
    private String custom_first_barrel_bottleneck;
    @Expose
    private String custom_second_barrel_bottleneck;
    @Expose
    private String custom_caliber;
    @Expose
    private String custom_scope;
    @Expose
    private String custom_grip;

    /**
     * Gson fills these from JSON but never writes them out, because serialize is false; when
     * non-empty, the resolving getters prefer them over the custom names.
     */
    @Expose(serialize = false, deserialize = true)
    private String equipment_caliber;
    @Expose(serialize = false, deserialize = true)
    private String equipment_first_barrel_bottleneck;
    @Expose(serialize = false, deserialize = true)
    private String equipment_second_barrel_bottleneck;
    @Expose(serialize = false, deserialize = true)
    private String equipment_grip;
    @Expose(serialize = false, deserialize = true)
    private String equipment_scope;

    /**
     * Measurements are kept as free text, and equals compares them as exact strings, so "70" and
     * "70.0" differ.
     */
    @Expose
    private String barrel_length;
    @Expose
    private String barrel_weight;
    @Expose
    private String conical_profile;
    @Expose
    private String weight;
    @Expose
    private Date last_grip_edit;
    /**
     * Stored as a nullable Boolean, but getIntermediateScope reports null as false.
     */
    @Expose
    private Boolean is_intermediate_scope;
    @Expose
    private String sighting_bar_width;
    @Expose
    private Date purchase_date;


    /**
     * Sets each text field listed here to "" and leaves the dates, the intermediate-scope flag, id
     * and the numeric part ids null, with an empty setup list; when Gson builds an instance
     * through this no-argument constructor, keys absent from the JSON keep these defaults.
     */
    public ShotGun() {
        this.equipment_brand = "";
        this.equipment_model = "";
        this.custom_model = "";
        this.custom_brand = "";
        this.last_maintenance_intervention_date = null;
        this.last_maintenance_intervention_type = "";
        this.first_serial = "";
        this.second_serial = "";
        this.custom_first_barrel_bottleneck = "";
        this.custom_second_barrel_bottleneck = "";
        this.custom_caliber = "";
        this.custom_scope = "";
        this.custom_grip = "";
        this.equipment_caliber = "";
        this.equipment_first_barrel_bottleneck = "";
        this.equipment_second_barrel_bottleneck = "";
        this.equipment_grip = "";
        this.equipment_scope = "";
        this.type = "";
        this.barrel_length = "";
        this.barrel_weight = "";
        this.conical_profile = "";
        this.weight = "";
        this.last_grip_edit = null;
        this.is_intermediate_scope = null;
        this.sighting_bar_width = "";
        this.purchase_date = null;
        this.setup = new ArrayList<>();
    }

    /**
     * Copies through the getters rather than the fields, so normalising getters turn a null
     * first_serial or barrel_length into "", while the custom_ values are copied as they are, null
     * included. The Date fields end up referring to the same Date objects as the source.
     */
    public ShotGun(ShotGun shotGun) {
        this.id = shotGun.getId();
        this.equipment_brand = shotGun.getEquipment_brand();
        this.equipment_model = shotGun.getEquipment_model();
        this.custom_brand = shotGun.getCustom_brand();
        this.custom_model = shotGun.getCustom_model();
        this.last_maintenance_intervention_date = shotGun.getLastMaintenanceInterventionDate();
        this.last_maintenance_intervention_type = shotGun.getLastMaintenanceInterventionType();
        this.first_serial = shotGun.getSerial1();
        this.second_serial = shotGun.getSerial2();
        this.custom_first_barrel_bottleneck = shotGun.getCustom_first_barrel_bottleneck();
        this.custom_second_barrel_bottleneck = shotGun.getCustom_second_barrel_bottleneck();
        this.custom_caliber = shotGun.getCustom_caliber();
        this.custom_scope = shotGun.getCustom_scope();
        this.custom_grip = shotGun.getCustom_grip();
        this.equipment_caliber = shotGun.getEquipment_caliber();
        this.equipment_first_barrel_bottleneck = shotGun.getEquipment_first_barrel_bottleneck();
        this.equipment_second_barrel_bottleneck = shotGun.getEquipment_second_barrel_bottleneck();
        this.equipment_grip = shotGun.getEquipment_grip();
        this.equipment_scope = shotGun.getEquipment_scope();
        this.type = shotGun.getType();
        // A new list, so adding or removing entries on the copy leaves the source's list alone;
        // the entries themselves are shared.
        this.setup = new ArrayList<>(shotGun.getSetup());
        this.barrel_length = shotGun.getBarrelLength();
        this.barrel_weight = shotGun.getBarrelWeight();
        this.conical_profile = shotGun.getConicalProfile();
        this.weight = shotGun.getWeight();
        this.last_grip_edit = shotGun.getLastGripEdit();
        // getIntermediateScope maps null to false, so the copy never holds null here.
        this.is_intermediate_scope = shotGun.getIntermediateScope();
        this.sighting_bar_width = shotGun.getSightingBarWidth();
        this.purchase_date = shotGun.getPurchaseDate();
    }

    public Long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    public Long getModel_id() {
        return model_id;
    }

    public void setModel_id(Long model_id) {
        this.model_id = model_id;
    }

    public Long getCaliber_id() {
        return caliber_id;
    }

    public void setCaliber_id(Long caliber_id) {
        this.caliber_id = caliber_id;
    }

    public Long getScope_id() {
        return scope_id;
    }

    public void setScope_id(Long scope_id) {
        this.scope_id = scope_id;
    }

    public Long getGrip_id() {
        return grip_id;
    }

    public void setGrip_id(Long grip_id) {
        this.grip_id = grip_id;
    }

    public Long getFirst_barrel_bottleneck_id() {
        return first_barrel_bottleneck_id;
    }

    public void setFirst_barrel_bottleneck_id(Long first_barrel_bottleneck_id) {
        this.first_barrel_bottleneck_id = first_barrel_bottleneck_id;
    }

    public Long getSecond_barrel_bottleneck_id() {
        return second_barrel_bottleneck_id;
    }

    public void setSecond_barrel_bottleneck_id(Long second_barrel_bottleneck_id) {
        this.second_barrel_bottleneck_id = second_barrel_bottleneck_id;
    }

    public Date getLastMaintenanceInterventionDate() {
        return last_maintenance_intervention_date;
    }

    /**
     * Returns "" for a missing date, and otherwise the text from
     * GenericUtils.getStandardDateFormat; equals and hashCode use this text, so two dates that
     * format to the same string count as equal.
     */
    public String getLastMaintenanceInterventionDateString() {
        if (last_maintenance_intervention_date != null)
            return GenericUtils.getStandardDateFormat(last_maintenance_intervention_date);
        else
            return "";
    }

    public void setLastMaintenanceInterventionDate(Date last_maintenance_intervention_date) {
        this.last_maintenance_intervention_date = last_maintenance_intervention_date;
    }

    public String getLastMaintenanceInterventionType() {
        return last_maintenance_intervention_type == null ? "" : last_maintenance_intervention_type;
    }

    public void setLastMaintenanceInterventionType(String last_maintenance_intervention_type) {
        this.last_maintenance_intervention_type = last_maintenance_intervention_type;
    }

    public String getFirstSerial() {
        return first_serial == null ? "" : first_serial;
    }

    public void setFirstSerial(String first_serial) {
        this.first_serial = first_serial;
    }

    public String getSecondSerial() {
        return second_serial == null ? "" : second_serial;
    }

    public void setSecondSerial(String second_serial) {
        this.second_serial = second_serial;
    }

    public String getBarrelLength() {
        return barrel_length == null ? "" : barrel_length;
    }

    public void setBarrelLength(String barrel_length) {
        this.barrel_length = barrel_length;
    }

    public String getBarrelWeight() {
        return barrel_weight == null ? "" : barrel_weight;
    }

    public void setBarrelWeight(String barrel_weight) {
        this.barrel_weight = barrel_weight;
    }

    public String getConicalProfile() {
        return conical_profile == null ? "" : conical_profile;
    }

    public void setConicalProfile(String conical_profile) {
        this.conical_profile = conical_profile;
    }

    public String getWeight() {
        return weight == null ? "" : weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public Date getLastGripEdit() {
        return last_grip_edit;
    }

    public String getLastGripEditString() {
        if (last_grip_edit != null)
            return GenericUtils.getStandardDateFormat(last_grip_edit);
        else
            return "";
    }

    public void setLastGripEdit(Date last_grip_edit) {
        this.last_grip_edit = last_grip_edit;
    }

    /**
     * Never returns null, which lets equals and hashCode call methods on the result without a
     * check.
     */
    public Boolean getIntermediateScope() {
        return is_intermediate_scope != null ? is_intermediate_scope : false;
    }

    public void setIntermediateScope(Boolean is_intermediate_scope) {
        this.is_intermediate_scope = is_intermediate_scope;
    }

    public String getSightingBarWidth() {
        return sighting_bar_width == null ? "" : sighting_bar_width;
    }

    public void setSightingBarWidth(String sighting_bar_width) {
        this.sighting_bar_width = sighting_bar_width;
    }

    public Date getPurchaseDate() {
        return purchase_date;
    }

    public String getPurchaseDateString() {
        if (purchase_date != null)
            return GenericUtils.getStandardDateFormat(purchase_date);
        else
            return "";
    }

    public void setPurchaseDate(Date purchase_date) {
        this.purchase_date = purchase_date;
    }

    /**
     * Same field as getFirstSerial; equals, hashCode and the copy constructor read it under this
     * name.
     */
    public String getSerial1() {
        return first_serial == null ? "" : first_serial;
    }

    public void setSerial1(String serial1) {
        this.first_serial = serial1;
    }

    public String getSerial2() {
        return second_serial == null ? "" : second_serial;
    }

    public void setSerial2(String serial2) {
        this.second_serial = serial2;
    }

    /**
     * Chooses the caliber name in order: a non-empty equipment_caliber, then a non-empty
     * custom_caliber, then "". For example, equipment "" with custom "12" gives "12", while
     * equipment "20" with custom "12" gives "20".
     */
    public String getCaliber() {
        if (equipment_caliber != null && !equipment_caliber.equals("")) {
            return equipment_caliber;
        } else if (custom_caliber != null && !custom_caliber.equals("")) {
            return custom_caliber;
        } else {
            return "";
        }
    }

    /**
     * Same equipment-then-custom order as getCaliber, applied to the scope.
     */
    public String getScope() {
        if (equipment_scope != null && !equipment_scope.equals("")) {
            return equipment_scope;
        } else if (custom_scope != null && !custom_scope.equals("")) {
            return custom_scope;
        } else {
            return "";
        }
    }

    /**
     * Same order as getCaliber, applied to the grip.
     */
    public String getGrip() {
        if (equipment_grip != null && !equipment_grip.equals("")) {
            return equipment_grip;
        } else if (custom_grip != null && !custom_grip.equals("")) {
            return custom_grip;
        } else {
            return "";
        }
    }

    /**
     * Same order as getCaliber, applied to the first barrel bottleneck.
     */
    public String getFirstBarrelBottleNeck() {
        if (equipment_first_barrel_bottleneck != null && !equipment_first_barrel_bottleneck.equals("")) {
            return equipment_first_barrel_bottleneck;
        } else if (custom_first_barrel_bottleneck != null && !custom_first_barrel_bottleneck.equals("")) {
            return custom_first_barrel_bottleneck;
        } else {
            return "";
        }
    }

    /**
     * Same order as getCaliber, applied to the second barrel bottleneck.
     */
    public String getSecondBarrelBottleNeck() {
        if (equipment_second_barrel_bottleneck != null && !equipment_second_barrel_bottleneck.equals("")) {
            return equipment_second_barrel_bottleneck;
        } else if (custom_second_barrel_bottleneck != null && !custom_second_barrel_bottleneck.equals("")) {
            return custom_second_barrel_bottleneck;
        } else {
            return "";
        }
    }

    /**
     * Unlike the equipment_ getters, these return the raw field, which can be null.
     */
    public String getCustom_caliber() {
        return custom_caliber;
    }

    public void setCustom_caliber(String custom_caliber) {
        this.custom_caliber = custom_caliber;
    }

    public String getCustom_scope() {
        return custom_scope;
    }

    public void setCustom_scope(String custom_scope) {
        this.custom_scope = custom_scope;
    }

    public String getCustom_grip() {
        return custom_grip;
    }

    public void setCustom_grip(String custom_grip) {
        this.custom_grip = custom_grip;
    }

    public String getCustom_first_barrel_bottleneck() {
        return custom_first_barrel_bottleneck;
    }

    public void setCustom_first_barrel_bottleneck(String custom_first_barrel_bottleneck) {
        this.custom_first_barrel_bottleneck = custom_first_barrel_bottleneck;
    }

    public String getCustom_second_barrel_bottleneck() {
        return custom_second_barrel_bottleneck;
    }

    public void setCustom_second_barrel_bottleneck(String custom_second_barrel_bottleneck) {
        this.custom_second_barrel_bottleneck = custom_second_barrel_bottleneck;
    }

    /**
     * Maps null to "" but never falls back to the custom name; use getCaliber for the resolved
     * value.
     */
    public String getEquipment_caliber() {
        return equipment_caliber == null ? "" : equipment_caliber;
    }

    public void setEquipment_caliber(String equipment_caliber) {
        this.equipment_caliber = equipment_caliber;
    }

    public String getEquipment_scope() {
        return equipment_scope == null ? "" : equipment_scope;
    }

    public void setEquipment_scope(String equipment_scope) {
        this.equipment_scope = equipment_scope;
    }

    public String getEquipment_grip() {
        return equipment_grip == null ? "" : equipment_grip;
    }

    public void setEquipment_grip(String equipment_grip) {
        this.equipment_grip = equipment_grip;
    }

    public String getEquipment_first_barrel_bottleneck() {
        return equipment_first_barrel_bottleneck == null ? "" : equipment_first_barrel_bottleneck;
    }

    public void setEquipment_first_barrel_bottleneck(String equipment_first_barrel_bottleneck) {
        this.equipment_first_barrel_bottleneck = equipment_first_barrel_bottleneck;
    }

    public String getEquipment_second_barrel_bottleneck() {
        return equipment_second_barrel_bottleneck == null ? "" : equipment_second_barrel_bottleneck;
    }

    public void setEquipment_second_barrel_bottleneck(String equipment_second_barrel_bottleneck) {
        this.equipment_second_barrel_bottleneck = equipment_second_barrel_bottleneck;
    }

    /**
     * Writes the equipment brand; custom_brand is left unchanged.
     */
    public void setMarca(String marca) {
        this.equipment_brand = marca;
    }

    /**
     * Like setMarca, this writes the equipment value and leaves custom_model unchanged.
     */
    @Override
    public void setModel(String model) {
        this.equipment_model = model;
    }

    /**
     * Two shotguns are equal when every compared value matches: brand and model from the
     * superclass getters, both serials, the resolved part names, the measurement strings, the
     * intermediate-scope flag and the three dates as text. id, the numeric part ids, type and
     * setup are not compared, and neither is whether a name came from the equipment or the custom
     * field. So equipment_caliber "12" on one object and custom_caliber "12" on the other still
     * match.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            ShotGun shotGun = (ShotGun) obj;
            if (!this.getBrand().equals(shotGun.getBrand())) {
                return false;
            } else if (!this.getModel().equals(shotGun.getModel())) {
                return false;
            } else if (!this.getSerial1().equals(shotGun.getSerial1())) {
                return false;
            } else if (!this.getSerial2().equals(shotGun.getSerial2())) {
                return false;
            } else if (!this.getCaliber().equals(shotGun.getCaliber())) {
                return false;
            } else if (!this.getLastMaintenanceInterventionDateString().equals(shotGun.getLastMaintenanceInterventionDateString())) {
                return false;
            } else if (!this.getLastMaintenanceInterventionType().equals(shotGun.getLastMaintenanceInterventionType())) {
                return false;
            } else if (!this.getScope().equals(shotGun.getScope())) {
                return false;
            } else if (!this.getGrip().equals(shotGun.getGrip())) {
                return false;
            } else if (!this.getIntermediateScope().equals(shotGun.getIntermediateScope())) {
                return false;
            } else if (!this.getWeight().equals(shotGun.getWeight())) {
                return false;
            } else if (!this.getBarrelLength().equals(shotGun.getBarrelLength())) {
                return false;
            } else if (!this.getBarrelWeight().equals(shotGun.getBarrelWeight())) {
                return false;
            } else if (!this.getConicalProfile().equals(shotGun.getConicalProfile())) {
                return false;
            } else if (!this.getSightingBarWidth().equals(shotGun.getSightingBarWidth())) {
                return false;
            } else if (!this.getLastGripEditString().equals(shotGun.getLastGripEditString())) {
                return false;
            } else if (!this.getPurchaseDateString().equals(shotGun.getPurchaseDateString())) {
                return false;
            } else if (!this.getFirstBarrelBottleNeck().equals(shotGun.getFirstBarrelBottleNeck())) {
                return false;
            } else if (!this.getSecondBarrelBottleNeck().equals(shotGun.getSecondBarrelBottleNeck())) {
                return false;
            } else
                return true;
        }
    }

    /**
     * Hashes every value that equals compares except brand and model; since all of the hashed
     * values take part in equals, equal objects still get equal hashes.
     */
    @Override
    public int hashCode() {
        // Uses the 31-multiplier chain, as in String.hashCode, over the values equals compares.
        int result = getSerial1().hashCode();
        result = 31 * result + getSerial2().hashCode();
        result = 31 * result + getCaliber().hashCode();
        result = 31 * result + getScope().hashCode();
        result = 31 * result + getGrip().hashCode();
        result = 31 * result + getFirstBarrelBottleNeck().hashCode();
        result = 31 * result + getSecondBarrelBottleNeck().hashCode();
        result = 31 * result + getBarrelLength().hashCode();
        result = 31 * result + getBarrelWeight().hashCode();
        result = 31 * result + getConicalProfile().hashCode();
        result = 31 * result + getWeight().hashCode();
        result = 31 * result + getLastGripEditString().hashCode();
        // Boolean.hashCode gives one fixed value for true and another for false, so a null flag
        // hashes the same as false.
        result = 31 * result + getIntermediateScope().hashCode();
        result = 31 * result + getSightingBarWidth().hashCode();
        result = 31 * result + getPurchaseDateString().hashCode();
        result = 31 * result + getLastMaintenanceInterventionDateString().hashCode();
        result = 31 * result + getLastMaintenanceInterventionType().hashCode();
        return result;
    }
}
