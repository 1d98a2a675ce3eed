/*
 * Holds the settings for one series: zone, specialty, competition, scheme, field, starting
 * platform, weather, mode and date. Values are set one at a time through setters and moved between
 * Android components by parcelling. getModeId is the one getter with logic: when no mode was set,
 * it derives a default mode from the specialty, looked up by code through RuntimeStorageManager.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.Date;

public class HandMadeSeries implements Parcelable {
    private Long zoneId;
    private Integer specialtyId;
    private Long competitionId;
    private Long schemeId;
    private String schemeName;
    private Long fieldId;
    private String fieldName;
    private Integer startingPlatform;
    private Integer weatherCode;
    /**
     * Stays null until setModeId is called; getModeId then falls back to a default chosen by
     * specialty.
     */
    private Integer modeId;
    private Date date;

    public HandMadeSeries() {}

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public Integer getSpecialtyId() {
        return specialtyId;
    }

    public void setSpecialtyId(Integer specialtyId) {
        this.specialtyId = specialtyId;
    }

    public Long getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(Long competitionId) {
        this.competitionId = competitionId;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public Integer getStartingPlatform() {
        return startingPlatform;
    }

    public void setStartingPlatform(Integer startingPlatform) {
        this.startingPlatform = startingPlatform;
    }

    public Integer getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(Integer weatherCode) {
        this.weatherCode = weatherCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    /**
     * A stored modeId always wins. Otherwise the specialty picks a mode code and
     * RuntimeStorageManager turns it into an id; specialties other than the three listed give
     * null. For example, with modeId unset and a TRAP specialty, the result is the id the storage
     * manager holds for "TR_shooter_1". The fallback is computed on each call and never stored in
     * the field.
     */
    public Integer getModeId() {
        if (modeId != null) return modeId;
        switch (SpecialtyType.fromInteger(specialtyId)) {
            case TRAP:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("TR_shooter_1");
            case UNIVERSAL_TRAP:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("UT_shooter_1");
            case SKEET:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("SK_code_1");
            default:
                return null;
        }

    }

    public void setModeId(Integer modeId) {
        this.modeId = modeId;
    }

    @Override
    public String toString() {
        // Prints the stored modeId field, not getModeId(), so it shows null where the getter would
        // return a specialty default.
        return "HandMadeSeries{" +
                "zoneId=" + zoneId +
                ", specialtyId=" + specialtyId +
                ", competitionId=" + competitionId +
                ", schemeId=" + schemeId +
                ", schemeName=" + schemeName +
                ", fieldId=" + fieldId +
                ", fieldName=" + fieldName +
                ", startingPlatform=" + startingPlatform +
                ", weatherCode=" + weatherCode +
                ", date=" + date +
                ", modeId=" + modeId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.zoneId);
        dest.writeValue(this.specialtyId);
        dest.writeValue(this.competitionId);
        dest.writeValue(this.schemeId);
        dest.writeString(this.schemeName);
        dest.writeValue(this.fieldId);
        dest.writeString(this.fieldName);
        dest.writeValue(this.startingPlatform);
        dest.writeValue(this.weatherCode);
        // The raw field is written, so a default mode is not frozen into the parcel and getModeId
        // recomputes it after unparcelling.
        dest.writeValue(this.modeId);
        // -1 marks a null date, since writeLong cannot carry null; the constructor turns -1 back
        // into null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them.
     */
    private HandMadeSeries(Parcel in) {
        this.zoneId = (Long) in.readValue(Long.class.getClassLoader());
        this.specialtyId = (Integer) in.readValue(Long.class.getClassLoader());
        this.competitionId = (Long) in.readValue(Long.class.getClassLoader());
        this.schemeId = (Long) in.readValue(Long.class.getClassLoader());
        this.schemeName = in.readString();
        this.fieldId = (Long) in.readValue(Long.class.getClassLoader());
        this.fieldName = in.readString();
        this.startingPlatform = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weatherCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.modeId = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
    }

    /**
     * Android uses this CREATOR to rebuild a HandMadeSeries from a Parcel; within the class, the
     * private constructor is called only from here.
     */
    public static final Creator<HandMadeSeries> CREATOR = new Creator<HandMadeSeries>() {
        @Override
        public HandMadeSeries createFromParcel(Parcel source) {
            return new HandMadeSeries(source);
        }

        @Override
        public HandMadeSeries[] newArray(int size) {
            return new HandMadeSeries[size];
        }
    };
}
