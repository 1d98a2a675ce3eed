/*
 * Holds a zone's id and contact details and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel carries no field names. CREATOR is the static field Android uses to rebuild
 * instances. The getters turn null text into empty strings, but the parcel itself keeps nulls as
 * they are.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingDayZone implements Parcelable {

    private Long id;
    private String name;
    private String city;
    private String nation;
    private String province;
    private String address;
    private String phoneNumber;
    private String email;
    private String note;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public String getNation() {
        return nation == null ? "" : nation;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    @Override
    public int describeContents() {
        // Returns zero because no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip; writeLong
        // takes a primitive and could not carry null.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.nation);
        dest.writeString(this.province);
        dest.writeString(this.address);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.note);
    }

    public ShootingDayZone() {
    }

    protected ShootingDayZone(Parcel in) {
        // Reads in exactly the order written above, so adding a field means adding it at the same
        // position in both places.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.city = in.readString();
        this.nation = in.readString();
        this.province = in.readString();
        this.address = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.note = in.readString();
    }

    /**
     * Android looks up this field by name to unparcel the class; newArray supplies typed arrays of
     * the requested size.
     */
    public static final Parcelable.Creator<ShootingDayZone> CREATOR = new Parcelable.Creator<ShootingDayZone>() {
        @Override
        public ShootingDayZone createFromParcel(Parcel source) {
            return new ShootingDayZone(source);
        }

        @Override
        public ShootingDayZone[] newArray(int size) {
            return new ShootingDayZone[size];
        }
    };
}
