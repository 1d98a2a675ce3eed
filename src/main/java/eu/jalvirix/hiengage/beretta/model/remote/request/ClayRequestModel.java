/*
 * Holds one clay's shot number, status and direction as a request object that Gson can serialize
 * through its @Expose fields and Android can pass through a Parcel. The Parcel constructor and
 * writeToParcel must handle the three fields in the same order.
 */
package eu.jalvirix.hiengage.beretta.model.remote.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ClayRequestModel implements Parcelable {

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

    @Override
    public String toString() {
        return "ClayRequestModel{" +
                "shotNumber=" + shotNumber +
                ", status=" + status +
                ", direction=" + direction +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: shotNumber, then status,
     * then direction. Changing one side without the other corrupts the decoded object.
     */
    protected ClayRequestModel(Parcel in) {
        shotNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        status = in.readString();
        direction = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // shotNumber is written as a value, so a null shotNumber is kept; status and direction may
        // be null.
        dest.writeValue(shotNumber);
        dest.writeString(status);
        dest.writeString(direction);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example when PullRequestModel
     * calls readParcelable for each clay.
     */
    public static final Parcelable.Creator<ClayRequestModel> CREATOR = new Parcelable.Creator<ClayRequestModel>() {
        @Override
        public ClayRequestModel createFromParcel(Parcel in) {
            return new ClayRequestModel(in);
        }

        @Override
        public ClayRequestModel[] newArray(int size) {
            return new ClayRequestModel[size];
        }
    };
}
