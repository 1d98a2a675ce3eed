/*
 * Holds one shotgun's details for Gson mapping and for display, on top of the brand, model, type
 * and setup state kept in ShootingEquipment. Each descriptive part (caliber, scope, grip and both
 * barrel bottlenecks) exists twice: as a catalog name received from JSON and as a custom name. The
 * resolving getters return the catalog name when it is non-empty, else the custom one, else an
 * empty string. Most text getters turn null into "", and each date has a string form that also
 * turns null into "". equals and hashCode work on these resolved and formatted values, and the
 * copy constructor builds a new object through the same getters.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;

public class ShotGun extends ShootingEquipment implements Parcelable {

    @Expose
    @SerializedName(value = "brand_id", alternate = {"equipment_brand_id", "equipmentBrandId"})
    private Long brand_id;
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
    private String first_serial;
    @Expose
    private String second_serial;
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
     * The five equipment_* names are read from incoming JSON but never written out, because
     * serialize is false, so for these parts outgoing JSON carries only the *_id and custom_*
     * fields. The resolving getters such as getCaliber prefer these names over the custom values.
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

    @Expose
    private Boolean is_intermediate_scope;

    @Expose
    private String sighting_bar_width;

    @Expose
    private Date purchase_date;

    @Expose
    private Date last_maintenance_intervention_date;

    @Expose
    private String last_maintenance_intervention_type;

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

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this
     * shotgun.
     */
    public Date getLastMaintenanceInterventionDate() {
        return last_maintenance_intervention_date;
    }

    /**
     * Formats the date with GenericUtils.getStandardDateFormat, or returns "" when it is unset.
     * equals and hashCode use this string, so two different Date values that format to the same
     * text count as equal.
     */
    public String getLastMaintenanceInterventionDateString() {
        if (last_maintenance_intervention_date != null)
            return GenericUtils.getStandardDateFormat(last_maintenance_intervention_date);

        return "";
    }

    public void setLastMaintenanceInterventionDate(Date last_maintenance_intervention_date) {
        this.last_maintenance_intervention_date = last_maintenance_intervention_date;
    }

    /**
     * Null becomes "", as in the other text getters below, so equals and hashCode can call methods
     * on the result without a null check.
     */
    public String getLastMaintenanceInterventionType() {
        if (last_maintenance_intervention_type != null)
            return last_maintenance_intervention_type;

        return "";
    }

    public void setLastMaintenanceInterventionType(String last_maintenance_intervention_type) {
        this.last_maintenance_intervention_type = last_maintenance_intervention_type;
    }

    /**
     * getFirstSerial and getSerial1 read the same field, as do their setters and the second-serial
     * pairs, so either name works. equals, hashCode and the copy constructor go through getSerial1
     * and getSerial2.
     */
    public String getFirstSerial() {
        if (first_serial != null)
            return first_serial;

        return "";
    }

    public void setFirstSerial(String first_serial) {
        this.first_serial = first_serial;
    }

    public String getSecondSerial() {
        if (second_serial != null)
            return second_serial;

        return "";
    }

    public void setSecondSerial(String second_serial) {
        this.second_serial = second_serial;
    }

    /**
     * Barrel length, barrel weight, conical profile, weight and sighting bar width are kept as
     * free text, so equals compares them character by character with no numeric parsing.
     */
    public String getBarrelLength() {

        if (barrel_length != null)
            return barrel_length;

        return "";
    }

    public void setBarrelLength(String barrel_length) {
        this.barrel_length = barrel_length;
    }

    public String getBarrelWeight() {
        if (barrel_weight != null)
            return barrel_weight;

        return "";
    }

    public void setBarrelWeight(String barrel_weight) {
        this.barrel_weight = barrel_weight;
    }

    public String getConicalProfile() {
        if (conical_profile != null)
            return conical_profile;

        return "";
    }

    public void setConicalProfile(String conical_profile) {
        this.conical_profile = conical_profile;
    }

    public String getWeight() {
        if (weight != null)
            return weight;

        return "";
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

        return "";
    }

    public void setLastGripEdit(Date last_grip_edit) {
        this.last_grip_edit = last_grip_edit;
    }

    /**
     * Maps null to false, so an unset flag and an explicit false compare equal and hash the same.
     * The copy constructor also turns a null flag into false.
     */
    public Boolean getIntermediateScope() {
        return is_intermediate_scope != null ? is_intermediate_scope : false;
    }

    public void setIntermediateScope(Boolean intermediate_scope) {
        this.is_intermediate_scope = intermediate_scope;
    }

    public String getSightingBarWidth() {
        if (sighting_bar_width != null)
            return sighting_bar_width;

        return "";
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

        return "";
    }

    public void setPurchaseDate(Date purchase_date) {
        this.purchase_date = purchase_date;
    }

    public String getSerial1() {
        if (first_serial != null)
            return first_serial;

        return "";
    }

    public void setSerial1(String serial1) {
        this.first_serial = serial1;
    }

    public String getSerial2() {
        if (second_serial != null)
            return second_serial;

        return "";
    }

    public void setSerial2(String serial2) {
        this.second_serial = serial2;
    }

    /**
     * Picks the catalog caliber when it is non-null and non-empty, otherwise the custom caliber
     * under the same test, otherwise "". For example, catalog "A" with custom "B" gives "A", while
     * catalog "" with custom "B" gives "B". getScope, getGrip and the two bottleneck getters below
     * follow the same order.
     */
    public String getCaliber() {

        if (equipment_caliber != null && !equipment_caliber.equals(""))
            return equipment_caliber;
        else if (custom_caliber != null && !custom_caliber.equals(""))
            return custom_caliber;

        return "";
    }

    public String getScope() {

        if (equipment_scope != null && !equipment_scope.equals(""))
            return equipment_scope;
        else if (custom_scope != null && !custom_scope.equals(""))
            return custom_scope;

        return "";
    }

    public String getGrip() {

        if (equipment_grip != null && !equipment_grip.equals(""))
            return equipment_grip;
        else if (custom_grip != null && !custom_grip.equals(""))
            return custom_grip;

        return "";
    }

    public String getFirstBarrelBottleNeck() {

        if (equipment_first_barrel_bottleneck != null && !equipment_first_barrel_bottleneck.equals(""))
            return equipment_first_barrel_bottleneck;
        else if (custom_first_barrel_bottleneck != null && !custom_first_barrel_bottleneck.equals(""))
            return custom_first_barrel_bottleneck;

        return "";
    }

    public String getSecondBarrelBottleNeck() {

        if (equipment_second_barrel_bottleneck != null && !equipment_second_barrel_bottleneck.equals(""))
            return equipment_second_barrel_bottleneck;
        else if (custom_second_barrel_bottleneck != null && !custom_second_barrel_bottleneck.equals(""))
            return custom_second_barrel_bottleneck;

        return "";
    }

    /**
     * Unlike getEquipment_caliber, the custom getters return the raw field, which is null after
     * setCustom_caliber(null). The resolving getters guard against that null.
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
     * Returns "" instead of null, so the copy constructor, which copies through these getters,
     * never gives the copy a null catalog name.
     */
    public String getEquipment_caliber() {
        if (equipment_caliber != null)
            return equipment_caliber;

        return "";
    }

    public void setEquipment_caliber(String equipment_caliber) {
        this.equipment_caliber = equipment_caliber;
    }

    public String getEquipment_scope() {
        if (equipment_scope != null)
            return equipment_scope;

        return "";
    }

    public void setEquipment_scope(String equipment_scope) {
        this.equipment_scope = equipment_scope;
    }

    public String getEquipment_grip() {
        if (equipment_grip != null)
            return equipment_grip;

        return "";
    }

    public void setEquipment_grip(String equipment_grip) {
        this.equipment_grip = equipment_grip;
    }

    public String getEquipment_first_barrel_bottleneck() {
        if (equipment_first_barrel_bottleneck != null)
            return equipment_first_barrel_bottleneck;

        return "";
    }

    public void setEquipment_first_barrel_bottleneck(String equipment_first_barrel_bottleneck) {
        this.equipment_first_barrel_bottleneck = equipment_first_barrel_bottleneck;
    }

    public String getEquipment_second_barrel_bottleneck() {
        if (equipment_second_barrel_bottleneck != null)
            return equipment_second_barrel_bottleneck;

        return "";
    }

    public void setEquipment_second_barrel_bottleneck(String equipment_second_barrel_bottleneck) {
        this.equipment_second_barrel_bottleneck = equipment_second_barrel_bottleneck;
    }

    /**
     * Starts every text field at "" and leaves the dates and the intermediate-scope flag null,
     * with an empty setup list, so the text and resolving getters return "" on a blank shotgun.
     * The numeric ids are left null.
     */
    public ShotGun() {

        this.equipment_brand = "";
        this.equipment_model = "";
        this.custom_model = "";
        this.custom_brand = "";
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
        this.last_maintenance_intervention_date = null;
        this.last_maintenance_intervention_type = "";
        this.setup = new ArrayList<>();
    }

    /**
     * Copies through the getters rather than the raw fields, so null text in the source arrives as
     * "" wherever the getter converts it. The custom caliber, scope, grip and bottleneck values
     * are copied raw. Date objects are shared with the source, and only the setup list itself is
     * new, so adding to or removing from one list leaves the other unchanged.
     */
    public ShotGun(ShotGun source) {

        this.id = source.getId();
        this.equipment_brand = source.getEquipment_brand();
        this.equipment_model = source.getEquipment_model();
        this.custom_brand = source.getCustom_brand();
        this.custom_model = source.getCustom_model();
        this.first_serial = source.getSerial1();
        this.second_serial = source.getSerial2();
        this.custom_first_barrel_bottleneck = source.getCustom_first_barrel_bottleneck();
        this.custom_second_barrel_bottleneck = source.getCustom_second_barrel_bottleneck();
        this.custom_caliber = source.getCustom_caliber();
        this.custom_scope = source.getCustom_scope();
        this.custom_grip = source.getCustom_grip();
        this.equipment_caliber = source.getEquipment_caliber();
        this.equipment_first_barrel_bottleneck = source.getEquipment_first_barrel_bottleneck();
        this.equipment_second_barrel_bottleneck = source.getEquipment_second_barrel_bottleneck();
        this.equipment_grip = source.getEquipment_grip();
        this.equipment_scope = source.getEquipment_scope();
        this.type = source.getType();
        this.setup = new ArrayList<>(source.getSetup());
        this.barrel_length = source.getBarrelLength();
        this.barrel_weight = source.getBarrelWeight();
        this.conical_profile = source.getConicalProfile();
        this.weight = source.getWeight();
        this.last_grip_edit = source.getLastGripEdit();
        this.is_intermediate_scope = source.getIntermediateScope();
        this.sighting_bar_width = source.getSightingBarWidth();
        this.purchase_date = source.getPurchaseDate();
        this.last_maintenance_intervention_date = source.getLastMaintenanceInterventionDate();
        this.last_maintenance_intervention_type = source.getLastMaintenanceInterventionType();
    }

    /**
     * Two shotguns are equal when all their resolved values match, not their raw fields: one with
     * catalog caliber "A" equals another with no catalog caliber and custom caliber "A". The
     * getClass check means a subclass instance never equals a plain ShotGun, and neither id nor
     * the *_id fields are compared.
     */
    @Override
    public boolean equals(Object object) {

        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        ShotGun o = (ShotGun) object;

        if (!getBrand().equals(o.getBrand())) return false;
        if (!getModel().equals(o.getModel())) return false;
        if (!getSerial1().equals(o.getSerial1())) return false;
        if (!getSerial2().equals(o.getSerial2())) return false;
        if (!getCaliber().equals(o.getCaliber())) return false;
        // Dates are compared as formatted strings, so two unset dates both give "" and match.
        if (!getLastMaintenanceInterventionDateString().equals(o.getLastMaintenanceInterventionDateString()))
            return false;

        if (!getLastMaintenanceInterventionType().equals(o.getLastMaintenanceInterventionType()))
            return false;

        if (!getScope().equals(o.getScope())) return false;
        if (!getGrip().equals(o.getGrip())) return false;
        // Both sides have already been mapped from null to false, so Boolean.equals never sees
        // null here.
        if (!getIntermediateScope().equals(o.getIntermediateScope())) return false;
        if (!getWeight().equals(o.getWeight())) return false;
        if (!getBarrelLength().equals(o.getBarrelLength()))
            return false;
        if (!getBarrelWeight().equals(o.getBarrelWeight()))
            return false;
        if (!getConicalProfile().equals(o.getConicalProfile()))
            return false;
        if (!getSightingBarWidth().equals(o.getSightingBarWidth()))
            return false;
        if (!getLastGripEditString().equals(o.getLastGripEditString()))
            return false;
        if (!getPurchaseDateString().equals(o.getPurchaseDateString()))
            return false;
        if (!getFirstBarrelBottleNeck().equals(o.getFirstBarrelBottleNeck()))
            return false;

        return getSecondBarrelBottleNeck().equals(o.getSecondBarrelBottleNeck());
    }

    /**
     * Mixes the same resolved values that equals compares, dates as their formatted strings. Each
     * step multiplies by 31 and adds the next hash, and overflow simply wraps.
     */
    @Override
    public int hashCode() {
        // Brand and model are compared in equals but not mixed in here. This still keeps the
        // contract, because any two equal shotguns agree on every value hashed below.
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
        // Boolean.hashCode gives 1231 for true and 1237 for false, so an unset flag hashes as
        // false.
        result = 31 * result + getIntermediateScope().hashCode();
        result = 31 * result + getSightingBarWidth().hashCode();
        result = 31 * result + getPurchaseDateString().hashCode();
        result = 31 * result + getLastMaintenanceInterventionDateString().hashCode();
        result = 31 * result + getLastMaintenanceInterventionType().hashCode();
        return result;
    }

    //----------------------------------------------------------------------------------------------
    // ShootingEquipment Implementation

    public void setMarca(String marca){
        // Sets the catalog brand field equipment_brand and leaves custom_brand as it is.
        this.equipment_brand = marca;
    }

    /**
     * Overrides the parent's setter to store the name in the catalog field equipment_model,
     * leaving custom_model unchanged.
     */
    @Override
    public void setModel(String model){
        this.equipment_model = model;
    }

    //----------------------------------------------------------------------------------------------
}
