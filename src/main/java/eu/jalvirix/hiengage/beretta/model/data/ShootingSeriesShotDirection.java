/*
 * A shot type record with an id and a name, where the name is turned into a ShotDirection only
 * when asked. ShootingSerieShot builds one from a direction's name and carries it inside its own
 * Parcel.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSeriesShotDirection implements Parcelable {
    Long id;

    public void setName(String name) {
        this.name = name;
    }

    String name;

    /**
     * ShotDirection.fromString gives DEFAULT for a null or unknown name, so this never returns
     * null.
     */
    public ShotDirection getShotTypeEnum() {
        return ShotDirection.fromString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of id and then name must match the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeString(this.name);
    }

    public ShootingSeriesShotDirection() {
    }

    protected ShootingSeriesShotDirection(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
    }

    public static final Creator<ShootingSeriesShotDirection> CREATOR = new Creator<ShootingSeriesShotDirection>() {
        @Override
        public ShootingSeriesShotDirection createFromParcel(Parcel source) {
            return new ShootingSeriesShotDirection(source);
        }

        @Override
        public ShootingSeriesShotDirection[] newArray(int size) {
            return new ShootingSeriesShotDirection[size];
        }
    };
}
