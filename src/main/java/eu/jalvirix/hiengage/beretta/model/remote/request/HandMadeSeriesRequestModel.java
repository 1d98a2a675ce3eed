/*
 * Describes a hand-entered series request: ids for zone, specialty, competition, field and scheme,
 * a weather code, a date, a mode id, and an ordered map of pulls, each holding its clays. Gson
 * reads the @Expose fields, and the Parcel constructor and writeToParcel carry the same data
 * between Android components. Both must use the identical field sequence, with the pulls written
 * last as a count followed by key and pull pairs.
 */
package eu.jalvirix.hiengage.beretta.model.remote.request;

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
     * Keyed by pull number; each value nests a PullRequestModel whose clays map nests
     * ClayRequestModel objects, so writeParcelable recurses three levels deep.
     */
    @Expose
    Map<Integer, PullRequestModel> pulls;

    /**
     * Starts with an empty map so addPull works at once without a null check.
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

    protected HandMadeSeriesRequestModel(Parcel in) {
        zone_id = (Long) in.readValue(Long.class.getClassLoader());
        specialty_id = (Long) in.readValue(Long.class.getClassLoader());
        competition_id = (Long) in.readValue(Long.class.getClassLoader());
        weather_code = (Integer) in.readValue(Integer.class.getClassLoader());
        // Rebuilds the date from its millisecond value; -1 is the marker writeToParcel uses for a
        // null date, so it comes back as null.
        long tmpDate = in.readLong();
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        field_id = (Long) in.readValue(Long.class.getClassLoader());
        specialtyModeId = (Integer) in.readValue(Integer.class.getClassLoader());
        scheme_id = (Long) in.readValue(Long.class.getClassLoader());

        pulls = new LinkedHashMap<>();
        // Reads the count, then that many key and pull pairs. Entries whose pull reads back as
        // null are dropped, so the map can end up smaller than size.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Integer key = in.readInt();
            PullRequestModel value = (PullRequestModel) in.readParcelable(
                    PullRequestModel.class.getClassLoader());
            if (value != null) {
                pulls.put(key, value);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(zone_id);
        dest.writeValue(specialty_id);
        dest.writeValue(competition_id);
        dest.writeValue(weather_code);
        // A date 1000 ms after the epoch is written as 1000; a null date is written as -1.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeValue(field_id);
        dest.writeValue(specialtyModeId);
        dest.writeValue(scheme_id);

        // The count goes first so the reader knows how many pairs follow. Keys are unboxed by
        // writeInt, so a null key throws a NullPointerException here.
        dest.writeInt(pulls.size());
        for (Map.Entry<Integer,PullRequestModel> entry : pulls.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<HandMadeSeriesRequestModel> CREATOR = new Parcelable.Creator<HandMadeSeriesRequestModel>() {
        @Override
        public HandMadeSeriesRequestModel createFromParcel(Parcel in) {
            return new HandMadeSeriesRequestModel(in);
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
     * Stores the given reference as is; a null map makes writeToParcel and addPull throw.
     */
    public void setPulls(Map<Integer, PullRequestModel> pulls) {
        this.pulls = pulls;
    }

    /**
     * With the default LinkedHashMap, a repeated pull number replaces the earlier pull but keeps
     * its original position.
     */
    public void addPull(Integer pullNumber, PullRequestModel pull) {
        this.pulls.put(pullNumber, pull);
    }
}
