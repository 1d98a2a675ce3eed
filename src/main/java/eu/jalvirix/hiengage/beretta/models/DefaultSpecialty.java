/*
 * Wraps a specialty by its type name, with an optional id, so it can be compared and passed
 * between Android components as a Parcelable. Equality and hash code use only the name, and
 * getEnum turns the name back into a SpecialtyType.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultSpecialty implements Parcelable {

    public DefaultSpecialty(SpecialtyType type) {
        // Only the name is set, so specialty_type_id stays null until setSpecialty_type_id is
        // called.
        this.specialty_type_name = type.getName();
    }

    String specialty_type_id;
    String specialty_type_name;

    public String getSpecialty_type_id() {
        return this.specialty_type_id;
    }

    public void setSpecialty_type_id(String specialty_type_id) {
        this.specialty_type_id = specialty_type_id;
    }

    public SpecialtyType getEnum() {
        return SpecialtyType.fromString(specialty_type_name);
    }

    public String getSpecialty_type_name() {
        return this.specialty_type_name;
    }

    public void setSpecialty_type_name(String specialty_type_name) {
        this.specialty_type_name = specialty_type_name;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = true;
        if (this == o) { return true; }
        else if (o == null || getClass() != o.getClass()) { return false; }
        DefaultSpecialty that = (DefaultSpecialty) o;
        // Two instances with the same name but different ids are equal, and two null names are
        // equal too.
        if (this.specialty_type_name != null)
            eq = this.specialty_type_name.equals(that.specialty_type_name);
        else if (that.specialty_type_name != null)
            eq = false;
        return eq;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal objects always hash alike.
        return specialty_type_name != null ? specialty_type_name.hashCode() : 0;
    }

    ///////////////////////////
    // Parcelable creator
    ///////////////////////////
    protected DefaultSpecialty(Parcel in) {
        // Reads must follow the order in which writeToParcel writes: id first, then name.
        specialty_type_id = in.readString();
        specialty_type_name = in.readString();
    }

    public static final Creator<DefaultSpecialty> CREATOR = new Creator<DefaultSpecialty>() {
        @Override
        public DefaultSpecialty createFromParcel(Parcel in) {
            return new DefaultSpecialty(in);
        }

        @Override
        public DefaultSpecialty[] newArray(int size) {
            return new DefaultSpecialty[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(specialty_type_id);
        dest.writeString(specialty_type_name);
    }
}
