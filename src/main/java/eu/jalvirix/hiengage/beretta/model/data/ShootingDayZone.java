/*
 * Holds a shooting zone's id, name and contact details and passes them between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, and the platform uses CREATOR to rebuild instances. Every string getter returns "" for
 * null, but the parcel carries the raw nulls, and getId may return null.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Shooting day zone class
 */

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
        if (null != name)
            return name;

        return "";
    }

    public String getCity() {
        if (null != city)
            return city;

        return "";
    }

    public String getNation() {
        if (null != nation)
            return nation;

        return "";
    }

    public String getProvince() {
        if (null != province)
            return province;

        return "";
    }

    public String getAddress() {
        if (null != address)
            return address;

        return "";
    }

    public String getPhoneNumber() {
        if (null != phoneNumber)
            return phoneNumber;

        return "";
    }

    public String getEmail() {
        if (email != null) {
            return email;
        }

        return "";
    }

    public String getNote() {
        if (null != note)
            return note;

        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses writeValue instead of writeLong so that a null id survives the round trip. The
        // Parcel constructor reads it back with readValue.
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

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every field after the change.
     */
    protected ShootingDayZone(Parcel in) {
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
     * The platform calls createFromParcel to rebuild a zone, and newArray to allocate arrays of
     * the given size.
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

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }
}
