/*
 * Carries a single clay shot (shot number, status and direction) to the server. The object is
 * Parcelable so it can pass between Android components, and its fields are marked for Gson
 * serialization.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ClayRequestModel implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor, and
     * to allocate arrays of them.
     */
    public static final Parcelable.Creator<ClayRequestModel> CREATOR = new Creator<ClayRequestModel>() {
        @Override
        public ClayRequestModel createFromParcel(Parcel source) {
            return new ClayRequestModel(source);
        }

        @Override
        public ClayRequestModel[] newArray(int size) {
            return new ClayRequestModel[size];
        }
    };

    @Expose
    Integer shotNumber;

    @Expose
    String status;

    @Expose
    String direction;

    public ClayRequestModel() {

    }

    public ClayRequestModel(Integer shotNumber, String status, String direction) {
        this.shotNumber = shotNumber;
        this.status = status;
        this.direction = direction;
    }

    /**
     * The read order must match writeToParcel exactly: shotNumber, then status, then direction.
     */
    protected ClayRequestModel(Parcel in) {
        // readValue with the Integer class loader mirrors writeValue, so null comes back as null
        // and not as 0.
        this.shotNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
        this.direction = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // shotNumber is written as a value, so a null shotNumber is preserved.
        dest.writeValue(this.shotNumber);
        dest.writeString(this.status);
        dest.writeString(this.direction);
    }

    @Override
    public String toString() {
        return "ClayRequestModel{" +
                "shotNumber=" + shotNumber +
                ", status=" + status +
                ", direction=" + direction +
                '}';
    }
}
