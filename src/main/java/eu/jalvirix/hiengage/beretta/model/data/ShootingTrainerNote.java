/*
 * A trainer's note with a date, trainer text, shared text, id and user id. Gson can read it under
 * either snake_case or camelCase keys, and it is passed between Android components as a
 * Parcelable. The text getters and the date-formatting helpers turn null into empty strings, so
 * equals and hashCode can call them without null checks. Equality compares the id, both texts and
 * the date as text formatted with the server date format, rather than as a Date.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.Date;

public class ShootingTrainerNote implements Parcelable {

    /**
     * With no SerializedName, Gson maps this field and user_id by their field names.
     */
    Date date;

    /**
     * Gson writes the value key and also accepts the alternate key when reading, so both
     * "trainer_note" and "trainerNote" fill this field.
     */
    @SerializedName(value = "trainer_note", alternate = {"trainerNote"})
    String trainer_note;

    @SerializedName(value = "shared_note", alternate = {"sharedNote"})
    String shared_note;

    /**
     * The id is read from either "note_id" or "id" and is always written as "note_id".
     */
    @SerializedName(value = "note_id", alternate = {"id"})
    Long id;

    String user_id;

    /**
     * service_date is in milliseconds since the epoch. shared_note stays null, which
     * getShared_note reports as "".
     */
    public ShootingTrainerNote(long service_date) {
        this.date = new Date(service_date);
        this.trainer_note = "";
    }

    /**
     * Copies through the getters, so null texts in the source become "" in the copy. The Date
     * object is shared, not cloned.
     */
    public ShootingTrainerNote(ShootingTrainerNote note) {
        this.date= note.getDate();
        this.trainer_note = note.getTrainer_note();
        this.shared_note = note.getShared_note();
        this.id = note.getId();
        this.user_id = note.getUser_id();
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTrainer_note(String trainer_note) {
        this.trainer_note = trainer_note;
    }

    public void setShared_note(String shared_note) {
        this.shared_note = shared_note;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Long getId() {
        return id;
    }

    public String getTrainer_note() {
        if (trainer_note != null) return trainer_note;
        return "";
    }

    public String getShared_note() {
        if (shared_note != null) return shared_note;
        return "";
    }

    public Date getDate() {
        return date;
    }

    public String getHourPartFromDate() {
        if (this.date != null) {
            return GenericUtils.getHourFormat(this.date);
        }
        return "";
    }

    public String getVerboseDate() {
        if (this.date != null) {
            return GenericUtils.getVerboseDateFormat(date);
        }
        return "";
    }


    public String getDateString() {
        if (this.date != null) {
            return GenericUtils.server_complete_date_format.format(this.date);
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShootingTrainerNote that = (ShootingTrainerNote) o;

        // A note with no id yet only matches another note with no id.
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        // Neither getter can return null here, so equals is called directly.
        if (!getTrainer_note().equals(that.getTrainer_note())) return false;
        if (!getShared_note().equals(that.getShared_note())) return false;

        return getDateString().equals(that.getDateString());

    }

    @Override
    public int hashCode() {
        // A null id adds 0 to the hash, matching equals, which treats two null ids as equal.
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + getTrainer_note().hashCode();
        result = 31 * result + getShared_note().hashCode();
        // Uses the formatted date string, as equals does, so equal notes hash the same.
        result = 31 * result + getDateString().hashCode();
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.trainer_note);
        dest.writeString(this.shared_note);
        // The date travels as milliseconds, with -1 marking a missing date. The Parcel constructor
        // turns -1 back into null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeString(this.user_id);
    }

    /**
     * Reads id, both texts, the date and then user_id, in exactly the order writeToParcel writes
     * them.
     */
    protected ShootingTrainerNote(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.trainer_note = in.readString();
        this.shared_note = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.user_id = in.readString();
    }

    public static final Creator<ShootingTrainerNote> CREATOR = new Creator<ShootingTrainerNote>() {
        @Override
        public ShootingTrainerNote createFromParcel(Parcel source) {
            return new ShootingTrainerNote(source);
        }

        @Override
        public ShootingTrainerNote[] newArray(int size) {
            return new ShootingTrainerNote[size];
        }
    };
}
