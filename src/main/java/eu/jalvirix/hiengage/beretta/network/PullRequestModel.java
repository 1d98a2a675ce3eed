/*
 * Collects clay request models keyed by integer and carries them across Android Parcels.
 * writeToParcel writes the entry count and then each key followed by its parcelable value. The
 * Parcel constructor reads back in exactly that order, so the two must change together.
 * LinkedHashMap keeps insertion order on both sides.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.LinkedHashMap;
import java.util.Map;

public class PullRequestModel implements Parcelable {

    @Expose
    Map<Integer, ClayRequestModel> clays;

    public PullRequestModel() {
        this.clays = new LinkedHashMap<>();
    }

    public PullRequestModel(Parcel in) {
        this.clays = new LinkedHashMap<>();

        int size = in.readInt();
        for (int i = 0; i < size; i++) {

            Integer key = in.readInt();
            ClayRequestModel clayRequestModel = in.readParcelable(ClayRequestModel.class.getClassLoader());

            // A null value written by writeParcelable reads back as null and is skipped, so the
            // rebuilt map can hold fewer entries than the count read.
            if (clayRequestModel != null) {
                clays.put(key, clayRequestModel);
            }

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clays.size());
        for(Map.Entry<Integer, ClayRequestModel> entry : clays.entrySet()){
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * The static CREATOR field Parcelable expects.
     */
    public static final Parcelable.Creator<PullRequestModel> CREATOR = new Parcelable.Creator<PullRequestModel>() {
        @Override
        public PullRequestModel createFromParcel(Parcel source) {
            return new PullRequestModel(source);
        }

        @Override
        public PullRequestModel[] newArray(int size) {
            return new PullRequestModel[size];
        }
    };

    @Override
    public String toString() {
        return "PullRequestModel{" +
                "clays=" + clays +
                '}';
    }

    /**
     * A duplicate key replaces the earlier value but keeps its original position in the
     * LinkedHashMap.
     */
    public void addClay(Integer key, ClayRequestModel clayRequestModel) {
        clays.put(key, clayRequestModel);
    }
}
