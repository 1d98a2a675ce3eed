/*
 * Builds the request for a series entered by hand: ids for zone, specialty, competition, field,
 * mode and scheme, a weather code, a date, and the pulls keyed by pull number. The pulls map keeps
 * insertion order, so pulls come out in the order addPull was called. It is Parcelable so it can
 * pass between Android components. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order, so a new field has to go into both at the same position.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class HandMadeSeriesRequestModel implements Parcelable {


    @Expose
    Long zone_id;
    @Expose
    Long specialty_id;
    @Expose
    Long competition_id;
    @Expose
    Integer weather_code;
    @Expose
    Date date;
    @Expose
    Long field_id;
    @Expose
    Integer specialtyModeId;
    @Expose
    Long scheme_id;

    /**
     * The LinkedHashMap keeps pulls in insertion order. A repeated pull number replaces the
     * earlier value but keeps its original position.
     */
    @Expose
    Map<Integer, PullRequestModel> pulls;

    /**
     * Starts with an empty map so addPull works right away, while the other fields stay null until
     * set.
     */
    public HandMadeSeriesRequestModel() {
        pulls = new LinkedHashMap<>();
    }

    @Override
    public String toString() {
        return "HandMadeSeriesRequestModel{" +
                "zone_id=" + zone_id +
                ", specialty_id=" + specialty_id +
                ", competition_id=" + competition_id +
                ", weather_code=" + weather_code +
                ", date=" + date +
                ", field_id=" + field_id +
                ", specialtyModeId=" + specialtyModeId +
                ", scheme_id=" + scheme_id +
                ", pulls=" + pulls +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type, so a null id is read back as null rather
        // than 0.
        dest.writeValue(this.zone_id);
        dest.writeValue(this.specialty_id);
        dest.writeValue(this.competition_id);
        dest.writeValue(this.weather_code);
        // Writes the date as epoch milliseconds, with -1 standing for null, and the constructor
        // maps -1 back to null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeValue(this.field_id);
        dest.writeValue(this.specialtyModeId);
        dest.writeValue(this.scheme_id);
        // Writes the count first so the reader knows how many key and pull pairs follow. pulls
        // must be non-null at this point.
        dest.writeInt(this.pulls.size());
        for (Map.Entry<Integer, PullRequestModel> entry : this.pulls.entrySet()) {
            // Unboxes the key to int, so a null key throws NullPointerException.
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * Reads back in the order written by writeToParcel. pulls is set to an empty LinkedHashMap
     * before the pulls are read.
     */
    protected HandMadeSeriesRequestModel(Parcel in) {
        this.zone_id = (Long) in.readValue(Long.class.getClassLoader());
        this.specialty_id = (Long) in.readValue(Long.class.getClassLoader());
        this.competition_id = (Long) in.readValue(Long.class.getClassLoader());
        this.weather_code = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.field_id = (Long) in.readValue(Long.class.getClassLoader());
        this.specialtyModeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.scheme_id = (Long) in.readValue(Long.class.getClassLoader());
        this.pulls = new LinkedHashMap<>();
        int pullsSize = in.readInt();
        for (int i = 0; i < pullsSize; i++) {
            Integer key = in.readInt();
            // A pull written as null is dropped along with its key, so the rebuilt map can hold
            // fewer entries than pullsSize.
            PullRequestModel value = in.readParcelable(PullRequestModel.class.getClassLoader());
            if (value != null) this.pulls.put(key, value);
        }
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<HandMadeSeriesRequestModel> CREATOR = new Parcelable.Creator<HandMadeSeriesRequestModel>() {
        @Override
        public HandMadeSeriesRequestModel createFromParcel(Parcel source) {
            return new HandMadeSeriesRequestModel(source);
        }

        @Override
        public HandMadeSeriesRequestModel[] newArray(int size) {
            return new HandMadeSeriesRequestModel[size];
        }
    };

    public Long getZone_id() {
        return zone_id;
    }

    public void setZone_id(Long zone_id) {
        this.zone_id = zone_id;
    }

    public Long getSpecialty_id() {
        return specialty_id;
    }

    public void setSpecialty_id(Long specialty_id) {
        this.specialty_id = specialty_id;
    }

    public Long getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(Long competition_id) {
        this.competition_id = competition_id;
    }

    public Integer getWeather_code() {
        return weather_code;
    }

    public void setWeather_code(Integer weather_code) {
        this.weather_code = weather_code;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getField_id() {
        return field_id;
    }

    public void setField_id(Long field_id) {
        this.field_id = field_id;
    }

    public Integer getSpecialtyModeId() {
        return specialtyModeId;
    }

    public void setSpecialtyModeId(Integer specialtyModeId) {
        this.specialtyModeId = specialtyModeId;
    }

    public Long getScheme_id() {
        return scheme_id;
    }

    public void setScheme_id(Long scheme_id) {
        this.scheme_id = scheme_id;
    }

    public Map<Integer, PullRequestModel> getPulls() {
        return pulls;
    }

    /**
     * Replaces the map as given, and passing null makes addPull and writeToParcel throw.
     */
    public void setPulls(Map<Integer, PullRequestModel> pulls) {
        this.pulls = pulls;
    }

    /**
     * Adds or replaces the pull for pullNumber, and a new number goes to the end of the iteration
     * order.
     */
    public void addPull(Integer pullNumber, PullRequestModel pullRequestModel) {
        this.pulls.put(pullNumber, pullRequestModel);
    }
}
