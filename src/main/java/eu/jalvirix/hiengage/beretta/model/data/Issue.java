/*
 * Carries one issue report: field, issue type, date, description, score and platform go out in
 * JSON, while zone, issue id, field number and type name are only read in. The six-argument
 * constructor fills the outgoing values; the empty one leaves every field null for setters to
 * fill. Parcelling copies every field, including the read-only ones, between Android components.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Issue implements Parcelable{

    /**
     * Written as "field_id"; reading accepts either "field_id" or "fieldId".
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "field_id", alternate ="fieldId")
    Long field_id;
    /**
     * Written to JSON but ignored when reading, so an Issue parsed from JSON keeps issue_type_id
     * null unless a setter fills it.
     */
    @Expose(deserialize = false, serialize = true)
    Long issue_type_id;
    /**
     * Written as "issue_date"; reading also accepts "issueDate".
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "issue_date", alternate = "issueDate")
    Date issue_date;
    @Expose(deserialize = true, serialize = true)
    String description;
    @Expose(deserialize = true, serialize = true)
    Integer score;
    @Expose(deserialize = true, serialize = true)
    Integer platform;


    // deserialized only, never serialized
    @Expose(deserialize = true, serialize = false)
    Long zoneId;
    @Expose(deserialize = true, serialize = false)
    String zoneName;
    @Expose(deserialize = true, serialize = false)
    Long issueId;
    @Expose(deserialize = true, serialize = false)
    Integer fieldNumber;
    @Expose(deserialize = true, serialize = false)
    String issueTypeName;


    /**
     * Fills only the outgoing fields; zoneId, zoneName, issueId, fieldNumber and issueTypeName
     * stay null.
     */
    public Issue(Long field_id,
                 Long issue_type_id,
                 Date issue_date,
                 String description,
                 Integer score,
                 Integer platform){
        this.field_id = field_id;
        this.issue_type_id = issue_type_id;
        this.issue_date = issue_date;
        this.description = description;
        this.score = score;
        this.platform = platform;
    }

    public Issue(){}

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public Long getIssueId() {
        return issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }

    public Integer getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(Integer fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public Long getField_id() {
        return field_id;
    }

    public void setField_id(Long field_id) {
        this.field_id = field_id;
    }

    public Long getIssue_type_id() {
        return issue_type_id;
    }

    public void setIssue_type_id(Long issue_type_id) {
        this.issue_type_id = issue_type_id;
    }

    public Date getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(Date issue_date) {
        this.issue_date = issue_date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written, including issue_type_id and the read-only ones, so a parcelled copy
     * keeps values that JSON would drop. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.field_id);
        dest.writeValue(this.issue_type_id);
        // -1 stands for a null date because writeLong cannot hold null; the reader maps -1 back to
        // null.
        dest.writeLong(this.issue_date!=null? this.issue_date.getTime():-1);
        dest.writeString(this.description);
        dest.writeValue(this.zoneId);
        dest.writeString(this.zoneName);
        dest.writeValue(this.issueId);
        dest.writeValue(this.fieldNumber);
        dest.writeString(this.issueTypeName);
        // score and platform come last here and last in the reader; a new field belongs at the
        // same position on both sides.
        dest.writeValue(this.score);
        dest.writeValue(this.platform);
    }


    /**
     * Reads in writeToParcel's order; readValue returns null for a value written as null, so
     * absent numbers stay null.
     */
    protected Issue(Parcel in) {
            this.field_id = (Long) in.readValue(Long.class.getClassLoader());
            this.issue_type_id = (Long) in.readValue(Long.class.getClassLoader());
            long tmpIssue_date = in.readLong();
            this.issue_date = tmpIssue_date == -1 ? null : new Date(tmpIssue_date);
            this.description = in.readString();
            this.zoneId = (Long) in.readValue(Long.class.getClassLoader());
            this.zoneName = in.readString();
            this.issueId = (Long) in.readValue(Long.class.getClassLoader());
            this.fieldNumber = (Integer) in.readValue(Integer.class.getClassLoader());
            this.issueTypeName = in.readString();
            this.score = (Integer) in.readValue(Integer.class.getClassLoader());
            this.platform = (Integer) in.readValue(Integer.class.getClassLoader());
        }

    /**
     * Android uses this CREATOR to rebuild Issue objects from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<Issue> CREATOR = new Parcelable.Creator<Issue>() {
            @Override
            public Issue createFromParcel(Parcel source) {
                return new Issue(source);
            }

            @Override
            public Issue[] newArray(int size) {
                return new Issue[size];
            }
        };
    }
