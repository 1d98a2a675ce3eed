/*
 * Groups the clays of one pull in an ordered map keyed by clay number. Gson serializes the map
 * through its @Expose field, and the map is parceled as a count followed by key and clay pairs.
 * HandMadeSeriesRequestModel stores these objects as the values of its pulls map and parcels them
 * with writeParcelable.
 */
package eu.jalvirix.hiengage.beretta.model.remote.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.LinkedHashMap;
import java.util.Map;

public class PullRequestModel implements Parcelable{

    @Expose
    Map<Integer, ClayRequestModel> clays;

    public PullRequestModel() {
        this.clays = new LinkedHashMap<>();
    }

    /**
     * Mirrors writeToParcel: it reads the count, then each key and clay. A clay that reads back as
     * null is skipped rather than stored, so the rebuilt map may hold fewer entries than size.
     */
    public PullRequestModel(final Parcel parcel) {

        this.clays = new LinkedHashMap<>();
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            Integer key = parcel.readInt();
            ClayRequestModel value = (ClayRequestModel) parcel.readParcelable(
                    ClayRequestModel.class.getClassLoader());
            if (value != null) {
                clays.put(key, value);
            }
        }
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {

        // Write map
        parcel.writeInt(clays.size());
        for (Map.Entry<Integer,ClayRequestModel> entry : clays.entrySet()) {
            parcel.writeInt(entry.getKey());
            parcel.writeParcelable(entry.getValue(), i);
        }
    }

    @Override
    public String toString() {
        return "PullRequestModel{" +
                "clays=" + clays +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A repeated clay number replaces the earlier clay without changing its place in the insertion
     * order.
     */
    public void addClay(Integer clayNumber, ClayRequestModel clay) {
        this.clays.put(clayNumber,clay);
    }

    public static final Parcelable.Creator<PullRequestModel> CREATOR = new Parcelable.Creator<PullRequestModel>() {
        @Override
        public PullRequestModel createFromParcel(final Parcel parcel) {
            return new PullRequestModel(parcel);
        }

        @Override
        public PullRequestModel[] newArray(int i) {
            return new PullRequestModel[i];
        }
    };
}
