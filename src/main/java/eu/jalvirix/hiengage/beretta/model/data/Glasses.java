/*
 * Models a pair of shooting glasses as a ShootingEquipment that also carries a brand id, a chosen
 * lens id and a list of lenses. Gson maps the annotated fields to JSON, Android parcelling moves
 * the object between components, and the copy constructor makes a detached copy. Equality rests on
 * brand, model and the number of lenses, and hashCode uses the same three values so equal glasses
 * share a hash.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Glasses extends ShootingEquipment {
    @Expose
    private Long brand_id;
    /**
     * Gson writes this list under "lens" and accepts either "lens" or "equipmentCustomLens" when
     * reading.
     */
    @Expose
    @SerializedName(value = "lens", alternate = "equipmentCustomLens")
    private List<Lens> equipmentCustomLens;
    /**
     * Written as "lens_id"; reading also accepts "equipment_lens_id", so both payload shapes fill
     * the same field.
     */
    @Expose
    @SerializedName(value = "lens_id", alternate = "equipment_lens_id")
    private Long lens_id;

    /**
     * Text fields start as empty strings and the lens list as an empty list, so the
     * getEquipmentCustomLens().size() calls in equals and hashCode work on a fresh object.
     */
    public Glasses() {
        equipment_brand = "";
        custom_brand = "";
        equipment_brand = "";
        type = "";
        equipmentCustomLens = new ArrayList<>();
    }

    /**
     * Copy constructor: id, ids, brand and custom fields are copied, and the lens list is a new
     * list holding the same Lens objects. type and equipment_model are left unset.
     */
    public Glasses(Glasses g) {
        this.id = g.getId();
        this.brand_id = g.getBrand_id();
        this.lens_id = g.lens_id;
        this.equipment_brand = g.getEquipment_brand();
        this.custom_brand = g.getCustom_brand();
        this.custom_model = g.getCustom_model();
        this.equipmentCustomLens = new ArrayList<>(g.getEquipmentCustomLens());
    }

    public List<Lens> getEquipmentCustomLens() {
        return this.equipmentCustomLens;
    }

    public void setEquipmentCustomLens(List<Lens> equipmentCustomLens) {
        this.equipmentCustomLens = equipmentCustomLens;
    }

    public Long getBrand_id() {
        return this.brand_id;
    }

    public void setBrand_id(Long brand_id) {
        this.brand_id = brand_id;
    }

    /**
     * Lenses are compared by count only: two glasses with the same brand and model and two
     * different lenses each are equal. The getClass test keeps a subclass instance from equalling
     * a Glasses.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Glasses other = (Glasses) o;
            if (!this.getBrand().equals(other.getBrand())) {
                return false;
            } else if (this.getEquipmentCustomLens().size() != other.getEquipmentCustomLens().size()) {
                return false;
            } else {
                return this.getModel().equals(other.getModel());
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes the same values that equals compares: brand, lens count and model.
     */
    public int hashCode() {
        int result = this.getBrand().hashCode();
        result = result * 31 + this.getEquipmentCustomLens().size();
        result = result * 31 + this.getModel().hashCode();
        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in the Parcel constructor; adding, removing or
     * reordering a value on one side without the other shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.equipmentCustomLens);
        dest.writeValue(this.brand_id);
        dest.writeValue(this.lens_id);
        dest.writeValue(this.id);
        dest.writeString(this.equipment_model);
        dest.writeString(this.equipment_brand);
        dest.writeString(this.custom_brand);
        dest.writeString(this.custom_model);
        dest.writeString(this.type);
        dest.writeTypedList(this.setup);
    }

    protected Glasses(Parcel in) {
        super(in);
        this.equipmentCustomLens = new ArrayList<>();
        // readList fills the list created on the line above, so that list must exist before this
        // call; the Lens class loader lets it rebuild Lens elements.
        in.readList(this.equipmentCustomLens, Lens.class.getClassLoader());
        this.brand_id = (Long) in.readValue(Long.class.getClassLoader());
        this.lens_id = (Long) in.readValue(Long.class.getClassLoader());
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.equipment_model = in.readString();
        this.equipment_brand = in.readString();
        this.custom_brand = in.readString();
        this.custom_model = in.readString();
        this.type = in.readString();
        // setup is rebuilt as DefaultSpecialty objects through that class's CREATOR, matching the
        // writeTypedList call.
        this.setup = in.createTypedArrayList(DefaultSpecialty.CREATOR);
    }

    /**
     * Android uses this static CREATOR to rebuild Glasses from a Parcel and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<Glasses> CREATOR = new Parcelable.Creator<Glasses>() {
        public Glasses createFromParcel(Parcel source) {
            return new Glasses(source);
        }

        public Glasses[] newArray(int size) {
            return new Glasses[size];
        }
    };
}
