/*
 * A series specialty made of an id and a name, passed between Android components as a Parcelable.
 * getType derives the type from the name string through SpecialtyType.fromString, so changing the
 * name changes the type.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSerieSpecialty implements Parcelable {
    Long id;
    String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SpecialtyType getType() {
        return SpecialtyType.fromString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id survive the trip. The Parcel constructor reads id and then
        // name, in the same order as they are written.
        dest.writeValue(this.id);
        dest.writeString(this.name);
    }

    public ShootingSerieSpecialty() {
    }

    protected ShootingSerieSpecialty(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Creator<ShootingSerieSpecialty> CREATOR = new Creator<ShootingSerieSpecialty>() {
        @Override
        public ShootingSerieSpecialty createFromParcel(Parcel source) {
            return new ShootingSerieSpecialty(source);
        }

        @Override
        public ShootingSerieSpecialty[] newArray(int size) {
            return new ShootingSerieSpecialty[size];
        }
    };
}
