/*
 * Holds one lens choice, which can name a catalogue lens or a custom one, and is filled by Gson
 * from JSON and passed between Android components as a Parcelable. Each Gson field takes either of
 * two JSON keys, so the same class reads both key styles. A lens's identity is its display name,
 * which prefers lens_name and falls back to custom_lens_name; equals, hashCode and toString all go
 * through getLensDisplayName. writeToParcel and the Parcel constructor must read and write the
 * five fields in the same order.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Lens implements Parcelable
{
    /**
     * Gson fills this from either the "id" or the "custom_lens_id" key; the boxed Long stays null
     * when both keys are absent.
     */
    @Expose
    @SerializedName(value = "id", alternate = "custom_lens_id")
    Long custom_lens_id = null;
    @Expose
    @SerializedName(value = "custom_name", alternate = "custom_lens_name")
    String custom_lens_name = null;

    @Expose
    @SerializedName("default")
    boolean isDefault = false;

    /**
     * Gson fills this from either "equipmentLensId" or "lens_id"; the field stays null when
     * neither key is present.
     */
    @Expose
    @SerializedName(value = "equipmentLensId", alternate = "lens_id")
    Long lens_id = null;

    String lens_name = null;


    /**
     * Returns lens_name when it is set, otherwise custom_lens_name, so with lens_name null and
     * custom_lens_name "My lens" the result is "My lens"; it returns null when both are null.
     */
    public String getLensDisplayName()
    {
        return lens_name != null ? lens_name : custom_lens_name;
    }

    public Long getCustom_lens_id() {
        return custom_lens_id;
    }

    public String getCustom_lens_name() {
        return custom_lens_name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public Long getLens_id() {
        return lens_id;
    }

    public String getLens_name() { return lens_name; }

    public void setCustom_lens_id(Long custom_lens_id) {
        this.custom_lens_id = custom_lens_id;
    }

    public void setCustom_lens_name(String custom_lens_name) {
        this.custom_lens_name = custom_lens_name;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setLens_id(Long lens_id) {
        this.lens_id = lens_id;
    }

    public void setLens_name(String lens_name) { this.lens_name = lens_name; }

    /**
     * Two lenses are equal when their display names match, whatever their ids. A null display
     * name only matches another null display name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Lens lens = (Lens) o;

        return Objects.equals(this.getLensDisplayName(), lens.getLensDisplayName());
    }

    @Override
    public String toString() {
        // Returns null when the lens has neither name.
        return getLensDisplayName();
    }

    /**
     * Hashes the display name, so lenses that are equal by display name get the same hash code.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(getLensDisplayName());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Long fields so that a null id is written and read back as
        // null; the order of these writes must match the reads in Lens(Parcel).
        dest.writeValue(this.custom_lens_id);
        dest.writeString(this.custom_lens_name);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeValue(this.lens_id);
        dest.writeString(this.lens_name);
    }

    public Lens() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a byte that is not zero
     * becomes isDefault true.
     */
    protected Lens(Parcel in) {
        this.custom_lens_id = (Long) in.readValue(Long.class.getClassLoader());
        this.custom_lens_name = in.readString();
        this.isDefault = in.readByte() != 0;
        this.lens_id = (Long) in.readValue(Long.class.getClassLoader());
        this.lens_name = in.readString();
    }

    public static final Parcelable.Creator<Lens> CREATOR = new Parcelable.Creator<Lens>() {
        @Override
        public Lens createFromParcel(Parcel source) {
            return new Lens(source);
        }

        @Override
        public Lens[] newArray(int size) {
            return new Lens[size];
        }
    };
}
