/*
 * Holds one piece of shooting equipment as read from JSON by Gson and passed between Android
 * components as a Parcelable. Catalog brand and model are kept beside the user-entered custom
 * brand and model. getBrand and getModel pick the catalog value first and fall back to the custom
 * one. The setup list is created on first access by getSetup. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShootingEquipment implements Parcelable {

    /**
     * Starts at -1 rather than null, so an instance built with the no-arg or brand/model
     * constructor carries -1 until an id is set or parsed. Either "equipment_id" or "id" in the
     * JSON fills it.
     */
    @SerializedName(value="equipment_id",
            alternate = {"id"})
    @Expose
    protected Long id = (long)-1;

    @SerializedName(value="equipment_model",
            alternate = "equipmentModel")
    @Expose(serialize = false, deserialize = true)
    protected String equipment_model;

    @SerializedName(value="equipment_brand",
            alternate = "equipmentBrand")
    @Expose(serialize = false, deserialize = true)
    protected String equipment_brand;

    @SerializedName(value="custom_brand",
            alternate = "customBrand")
    @Expose
    protected String custom_brand;

    @SerializedName(value="custom_model",
            alternate = "customModel")
    @Expose
    protected String custom_model;

    @Expose
    protected String type;

    @SerializedName(value="setupRifle",
            alternate = {"setupGilet","setupGlasses","setupShoes","setupEarPhones","setupAmmo","setupWearable"})
    protected List<DefaultSpecialty> setup;

    /**
     * Reads in the same order writeToParcel writes: id, model, brand, custom brand, custom model,
     * type, setup.
     */
    protected ShootingEquipment(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        equipment_model = in.readString();
        equipment_brand = in.readString();
        custom_brand = in.readString();
        custom_model = in.readString();
        type = in.readString();
        setup = in.createTypedArrayList(DefaultSpecialty.CREATOR);
    }

    public ShootingEquipment(){

    }

    public ShootingEquipment(String brand, String model, String customBrand, String customModel){

        this.equipment_model = model;
        this.equipment_brand = brand;
        this.custom_brand = customBrand;
        this.custom_model = customModel;

    }

    /**
     * Copies the id, brand, model and both custom fields. Type and setup are not copied and stay
     * null in the new object.
     */
    public ShootingEquipment(ShootingEquipment copy){
        this.equipment_brand = copy.getEquipment_brand();
        this.equipment_model = copy.getEquipment_model();
        this.custom_model = copy.getCustom_model();
        this.custom_brand = copy.getCustom_brand();
        this.id = copy.getId();

    }

    public Long getId() {
        return id;
    }

    /**
     * The catalog model wins over the custom one: equipment_model "X" with custom_model "Y" gives
     * "X". Both null gives "", so callers never get null.
     */
    public String getModel(){
        if(equipment_model!=null){
            return equipment_model;
        }
        if(custom_model!=null){
            return custom_model;
        }
        return "";
    }

    /**
     * Writes the catalog field, so getModel returns this value ahead of any custom model.
     */
    public void setModel(String model){
        this.equipment_model=model;
    }

    public String getEquipment_brand() {
        return equipment_brand;
    }

    public String getBrand(){
        if(equipment_brand!=null){
            return equipment_brand;
        }
        if(custom_brand!=null){
            return custom_brand;
        }
        return "";
    }

    public void setType(String type){
        this.type=type;
    }

    public void setSetup(List<DefaultSpecialty> setup) {
        this.setup = setup;
    }

    public void setEquipment_brand(String equipment_brand) {
        this.equipment_brand = equipment_brand;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEquipment_model() {
        return equipment_model;
    }

    public void setEquipment_model(String equipment_model) {
        this.equipment_model = equipment_model;
    }

    public String getCustom_brand() {
        return custom_brand;
    }

    public void setCustom_brand(String custom_brand) {
        this.custom_brand = custom_brand;
    }

    public String getCustom_model() {
        return custom_model;
    }

    public void setCustom_model(String custom_model) {
        this.custom_model = custom_model;
    }

    public String getType(){
        if(type!=null){
            return type;
        }
        return "";
    }

    /**
     * Passes the raw field, which may be null, unlike getType, which turns null into "".
     */
    public EquipmentType getTypeEnum() {
        return EquipmentType.fromString(this.type);
    }

    /**
     * Creates and keeps an empty list when none is set. Later calls then return the same list, and
     * additions to it are kept.
     */
    public List<DefaultSpecialty> getSetup(){
        if(setup==null){
            setup=new ArrayList<>();
        }
        return setup;
    }

    @Override
    public String toString() {
        // With both brand and model empty this returns a single space.
        return this.getBrand() + " " + this.getModel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(equipment_model);
        dest.writeString(equipment_brand);
        dest.writeString(custom_brand);
        dest.writeString(custom_model);
        dest.writeString(type);
        // A null setup is written as a null list and read back as null by createTypedArrayList, so
        // the lazy list in getSetup still applies after unparceling.
        dest.writeTypedList(setup);
    }

    @SuppressWarnings("unused")
    public static final Creator<ShootingEquipment> CREATOR = new Creator<ShootingEquipment>() {
        @Override
        public ShootingEquipment createFromParcel(Parcel in) {
            return new ShootingEquipment(in);
        }

        @Override
        public ShootingEquipment[] newArray(int size) {
            return new ShootingEquipment[size];
        }
    };
}
