/*
 * Describes a shooting series field by its id, its field number and a shooting zone id, and passes
 * them between Android components as a Parcelable.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSerieField implements Parcelable {

    Long id;
    Long fieldNumber;
    /**
     * Primitive, so it defaults to 0 and can never be null, unlike the two Long fields.
     */
    long shootingZoneId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(Long fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public long getShootingZoneId() {
        return shootingZoneId;
    }

    public void setShootingZoneId(long shootingZoneId) {
        this.shootingZoneId = shootingZoneId;
    }

    public ShootingSerieField(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        // The boxed fields go through writeValue so that null survives, while the primitive zone
        // id uses writeLong.
        dest.writeValue(fieldNumber);
        dest.writeLong(shootingZoneId);
    }

    protected ShootingSerieField(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        fieldNumber = (Long) in.readValue(Long.class.getClassLoader());
        // Must stay the last read, to match the order of writeToParcel.
        shootingZoneId = in.readLong();
    }

    public static final Creator<ShootingSerieField> CREATOR = new Creator<ShootingSerieField>() {
        @Override
        public ShootingSerieField createFromParcel(Parcel in) {
            return new ShootingSerieField(in);
        }

        @Override
        public ShootingSerieField[] newArray(int size) {
            return new ShootingSerieField[size];
        }
    };
}
