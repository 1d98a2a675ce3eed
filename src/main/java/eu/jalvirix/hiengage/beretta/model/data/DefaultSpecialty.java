/*
 * A Parcelable pair of specialty id and name, where the name alone decides identity and maps back
 * to a SpecialtyType. Built from a SpecialtyType, it carries only the name, and the id is filled
 * in later through the setter. writeToParcel and the Parcel constructor must read and write the
 * two strings in the same order for CREATOR to rebuild an equal object.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultSpecialty implements Parcelable {
    String specialty_type_id;
    String specialty_type_name;

    /**
     * Only the name is set here, so the id stays null until setSpecialty_type_id is called.
     */
    public DefaultSpecialty(SpecialtyType type){
        this.specialty_type_name = type.getName();
    }

    public String getSpecialty_type_id() {
        return specialty_type_id;
    }

    public void setSpecialty_type_id(String specialty_type_id) {
        this.specialty_type_id = specialty_type_id;
    }

    /**
     * Converts the stored name back through SpecialtyType.fromString, so it depends on that
     * method's matching rules.
     */
    public SpecialtyType getEnum(){
        return SpecialtyType.fromString(specialty_type_name);
    }

    public String getSpecialty_type_name() {
        return specialty_type_name;
    }

    public void setSpecialty_type_name(String specialty_type_name) {
        this.specialty_type_name = specialty_type_name;
    }


    /**
     * Only specialty_type_name is compared, so two objects with different ids but the same name
     * are equal. Two null names are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultSpecialty that = (DefaultSpecialty) o;

        return specialty_type_name != null ? specialty_type_name.equals(that.specialty_type_name) : that.specialty_type_name == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field equals uses, with a null name giving 0.
        return specialty_type_name != null ? specialty_type_name.hashCode() : 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id first, then name. The Parcel constructor reads in the same order, so swapping
     * either side would mix up the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.specialty_type_id);
        dest.writeString(this.specialty_type_name);
    }

    protected DefaultSpecialty(Parcel in) {
        this.specialty_type_id = in.readString();
        this.specialty_type_name = in.readString();
    }

    public static final Creator<DefaultSpecialty> CREATOR = new Creator<DefaultSpecialty>() {
        @Override
        public DefaultSpecialty createFromParcel(Parcel source) {
            return new DefaultSpecialty(source);
        }

        @Override
        public DefaultSpecialty[] newArray(int size) {
            return new DefaultSpecialty[size];
        }
    };
}
