/*
 * A single shot within a shooting series, passed between Android components as a Parcelable. Gson
 * @Expose flags mark which fields are written out to JSON and which are read back in. Both value
 * constructors set the same starting state: a positive-first-shot status, machine number -1, zero
 * times and status code 3 for both shots. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order. Equality and hashing depend on shotNumber alone.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ShootingSerieShot implements Parcelable, Serializable {


    @Expose(serialize = true, deserialize = true)
    String status;

    /**
     * direction is written out by Gson but never read in, so a shot parsed from JSON has a null
     * direction until something sets it.
     */
    @Expose(serialize = true, deserialize = false)
    ShotDirection direction;

    @Expose(serialize = true, deserialize = true)
    int shotNumber;

    @Expose(serialize = true, deserialize = true)
    Integer platformNumber;

    /**
     * From here down to secondShotStatus, fields are only read from JSON and never written out.
     */
    @Expose(serialize = false, deserialize = true)
    int machineNumber;

    @Expose(serialize = true, deserialize = true)
    float callTime;

    @Expose(serialize = false, deserialize = true)
    float firstShotTime;

    @Expose(serialize = false, deserialize = true)
    float secondShotTime;

    @Expose(serialize = false, deserialize = true)
    float firstShotTemporaryTime;

    @Expose(serialize = false, deserialize = true)
    float secondShotTemporaryTime;

    @Expose(serialize = false, deserialize = true)
    long shootingSerieId;

    @Expose(serialize = false, deserialize = true)
    Integer id;

    @Expose(serialize = false, deserialize = true)
    ShootingSeriesShotDirection shotType;

    @Expose(serialize = false, deserialize = true)
    int shotTypeId;

    @Expose(serialize = false, deserialize = true)
    int firstShotStatus;

    @Expose(serialize = false, deserialize = true)
    int secondShotStatus;


    /**
     * Starts as an empty list, so containsRepetitionsOrNTs works on any new shot. The list is not
     * written to the Parcel, so a shot rebuilt from a Parcel also starts with an empty list.
     */
    @Expose(serialize = true, deserialize = false)
    ArrayList<ShootingSerieShot> repetitionsAndNTs = new ArrayList<>();

    public void setShotType(ShootingSeriesShotDirection shotType) {
        this.shotType = shotType;
    }

    /**
     * Leaves every field at its Java default (null status, status codes 0), unlike the other
     * constructors.
     */
    public ShootingSerieShot() {

    }

    public ShotDirection getDirection() {
        return direction;
    }

    public void setDirection(ShotDirection direction) {
        this.direction = direction;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The id is copied from shotNumber. platformNumber, direction and shotType stay null.
     */
    public ShootingSerieShot(int shotNumber) {
        status = ShotResultType.POSITIVE_FIRST_SHOT.getName();
        machineNumber = -1;
        callTime = 0;

        // 3 is the index that getFirstShotStatusEnum and getSecondShotStatusEnum later look up in
        // ShotTimeStatusType.values().
        this.firstShotStatus = 3;
        this.secondShotStatus = 3;
        this.firstShotTemporaryTime = 0;
        this.secondShotTemporaryTime = 0;


        this.shotNumber = shotNumber;
        this.platformNumber = null;
        this.id = shotNumber;
    }

    /**
     * Also builds a shotType whose name copies the direction's name. A null direction leaves that
     * name null, which ShootingSeriesShotDirection reads as DEFAULT.
     */
    public ShootingSerieShot(int shotNumber, int platformNumber, ShotDirection direction) {
        status = ShotResultType.POSITIVE_FIRST_SHOT.getName();
        machineNumber = -1;
        callTime = 0;

        this.firstShotStatus = 3;
        this.secondShotStatus = 3;
        this.firstShotTemporaryTime = 0;
        this.secondShotTemporaryTime = 0;


        this.shotNumber = shotNumber;
        this.platformNumber = platformNumber;
        this.direction = direction;
        this.shotType = new ShootingSeriesShotDirection();
        if (direction != null) this.shotType.setName(direction.getName());
        this.id = shotNumber;
    }


    /**
     * Must read fields in exactly the order writeToParcel writes them, or every later field is
     * misread.
     */
    protected ShootingSerieShot(Parcel in) {
        // readValue is paired with writeValue so that a null id or platformNumber comes back as
        // null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        shootingSerieId = in.readLong();
        shotNumber = in.readInt();
        platformNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        machineNumber = in.readInt();
        callTime = in.readFloat();
        firstShotTime = in.readFloat();
        secondShotTime = in.readFloat();
        firstShotTemporaryTime = in.readFloat();
        secondShotTemporaryTime = in.readFloat();
        firstShotStatus = in.readInt();
        secondShotStatus = in.readInt();
        status = in.readString();
        shotType = in.readParcelable(ShootingSeriesShotDirection.class.getClassLoader());
        shotTypeId = in.readInt();

        // Direction travels as its ordinal, with -1 meaning null, so both sides need the same
        // ShotDirection constant order.
        final int dirIndex = in.readInt();
        direction = (dirIndex == -1 ? null : ShotDirection.values()[dirIndex]);
    }

    public long getShootingSerieId() {
        return shootingSerieId;
    }

    public void setShootingSerieId(long shootingSerieId) {
        this.shootingSerieId = shootingSerieId;
    }

    public int getShotNumber() {
        return shotNumber;
    }

    public void setShotNumber(int shotNumber) {
        this.shotNumber = shotNumber;
    }

    public Integer getPlatformNumber() {
        return platformNumber;
    }

    /**
     * Takes an int, so platformNumber cannot be set back to null through this setter.
     */
    public void setPlatformNumber(int platformNumber) {
        this.platformNumber = platformNumber;
    }

    public float getCallTime() {
        return callTime;
    }

    public void setCallTime(float callTime) {
        this.callTime = callTime;
    }

    public float getFirstShotTime() {
        return firstShotTime;
    }

    public void setFirstShotTime(float firstShotTime) {
        this.firstShotTime = firstShotTime;
    }

    public float getSecondShotTime() {
        return secondShotTime;
    }

    public void setSecondShotTime(float secondShotTime) {
        this.secondShotTime = secondShotTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getShotTypeId() {
        return shotTypeId;
    }

    public void setShotTypeId(int shotTypeId) {
        this.shotTypeId = shotTypeId;
    }

    public int getMachineNumber() {
        return machineNumber;
    }

    public ShootingSeriesShotDirection getShotType() {
        return shotType;
    }

    public ShotResultType getStatusEnum() {
        return ShotResultType.fromString(status);
    }

    public float getFirstShotTemporaryTime() {
        return firstShotTemporaryTime;
    }

    public float getSecondShotTemporaryTime() {
        return secondShotTemporaryTime;
    }

    public int getFirstShotStatus() {
        return firstShotStatus;
    }

    public int getSecondShotStatus() {
        return secondShotStatus;
    }

    /**
     * firstShotStatus is used directly as an array index, so it must lie between 0 and the number
     * of constants minus one. Otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public ShotTimeStatusType getFirstShotStatusEnum() {
        return ShotTimeStatusType.values()[firstShotStatus];
    }

    public ShotTimeStatusType getSecondShotStatusEnum() {
        return ShotTimeStatusType.values()[secondShotStatus];
    }

    public void setFirstShotStatus(int firstShotStatus) {
        this.firstShotStatus = firstShotStatus;
    }

    public void setSecondShotStatus(int secondShotStatus) {
        this.secondShotStatus = secondShotStatus;
    }

    /**
     * Two shots with the same shotNumber count as equal whatever their other fields are; hashCode
     * returns shotNumber to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShootingSerieShot that = (ShootingSerieShot) o;

        return shotNumber == that.shotNumber;

    }

    @Override
    public int hashCode() {
        return shotNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(shootingSerieId);
        dest.writeInt(shotNumber);
        dest.writeValue(platformNumber);
        dest.writeInt(machineNumber);
        dest.writeFloat(callTime);
        dest.writeFloat(firstShotTime);
        dest.writeFloat(secondShotTime);
        dest.writeFloat(firstShotTemporaryTime);
        dest.writeFloat(secondShotTemporaryTime);
        dest.writeInt(firstShotStatus);
        dest.writeInt(secondShotStatus);
        dest.writeString(status);
        dest.writeParcelable(shotType, flags);
        dest.writeInt(shotTypeId);
        // Writes -1 for a null direction, which the Parcel constructor maps back to null.
        dest.writeInt(direction == null ? -1 : direction.ordinal());
    }


    public static final Creator<ShootingSerieShot> CREATOR = new Creator<ShootingSerieShot>() {
        @Override
        public ShootingSerieShot createFromParcel(Parcel in) {
            return new ShootingSerieShot(in);
        }

        @Override
        public ShootingSerieShot[] newArray(int size) {
            return new ShootingSerieShot[size];
        }
    };

    public ArrayList<ShootingSerieShot> getRepetitionsAndNTs() {
        return repetitionsAndNTs;
    }

    public void setRepetitionsAndNTs(ArrayList<ShootingSerieShot> repetitionsAndNTs) {
        this.repetitionsAndNTs = repetitionsAndNTs;
    }

    /**
     * Expects a non-null list, since isEmpty is called on it directly.
     */
    public boolean containsRepetitionsOrNTs(){
        return !this.repetitionsAndNTs.isEmpty();
    }
}
