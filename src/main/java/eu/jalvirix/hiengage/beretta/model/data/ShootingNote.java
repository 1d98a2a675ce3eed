package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.util.Date;

@Entity
public class ShootingNote implements Parcelable {

    @SerializedName(value="journal_id",
            alternate = {"id"})
    @Id(autoincrement = true)
    Long id;

    Integer phisical_shape;

    Integer mental_shape;

    Integer training_score;

    Date date;

    String note;

    public ShootingNote(long timeInMillis){

        this.date=new Date(timeInMillis);

        this.id = null;
        this.phisical_shape=0;
        this.mental_shape=0;
        this.training_score=0;
        this.note="";

    }

    public ShootingNote(ShootingNote copy){
        this.date = copy.getDate();
        this.id=copy.getId();
        this.mental_shape=copy.getMental_shape();
        this.phisical_shape=copy.getPhisical_shape();
        this.training_score=copy.getTraining_score();
        this.note=copy.getNote();

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPhisical_shape() {
        if(phisical_shape!=null){
            return phisical_shape;
        }
        return 0;
    }

    public void setPhisical_shape(Integer phisical_shape) {
        this.phisical_shape = phisical_shape;
    }

    public Integer getMental_shape() {
        if(mental_shape!=null){
            return mental_shape;
        }
        return 0;
    }

    public void setMental_shape(Integer mental_shape) {
        this.mental_shape = mental_shape;
    }

    public Integer getTraining_score() {
        if(training_score!=null){
            return training_score;
        }
        return 0;
    }

    public void setTraining_score(Integer training_score) {
        this.training_score = training_score;
    }

    public Date getDate() {
        return date;
    }

    public String getHourPartFromDate() {
        if(date!=null){
            return GenericUtils.getHourFormat(date);
        }
        return "";
    }

    public String getVerboseDate() {
        if(date!=null){
            return GenericUtils.getVerboseDateFormat(date);
        }
        return "";
    }

    public String getDateString() {
        if(date!=null){
            return GenericUtils.server_complete_date_format.format(date);
        }
        return "";
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNote() {
        if(note!=null){
            return note;
        }
        return "";
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShootingNote that = (ShootingNote) o;

        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        if (!getPhisical_shape().equals(that.getPhisical_shape())) return false;
        if (!getMental_shape().equals(that.getMental_shape())) return false;
        if (!getTraining_score().equals(that.getTraining_score())) return false;
        if (!getDateString().equals(that.getDateString())) return false;
        return getNote().equals(that.getNote());

    }

    @Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + getPhisical_shape().hashCode();
        result = 31 * result + getMental_shape().hashCode();
        result = 31 * result + getTraining_score().hashCode();
        result = 31 * result + (getDate() != null ? getDate().hashCode() : 0);
        result = 31 * result + getNote().hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(phisical_shape);
        dest.writeValue(mental_shape);
        dest.writeValue(training_score);
        dest.writeLong(date!=null?date.getTime():-1);
        dest.writeString(note);
    }

    public static final Parcelable.Creator<ShootingNote> CREATOR = new Parcelable.Creator<ShootingNote>() {
        @Override
        public ShootingNote createFromParcel(Parcel in) {
            return new ShootingNote(in);
        }

        @Override
        public ShootingNote[] newArray(int size) {
            return new ShootingNote[size];
        }
    };

    protected ShootingNote(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        phisical_shape = (Integer) in.readValue(Integer.class.getClassLoader());
        mental_shape = (Integer) in.readValue(Integer.class.getClassLoader());
        training_score = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        note = in.readString();
    }

    @Generated(hash = 1811816423)
    public ShootingNote(Long id, Integer phisical_shape, Integer mental_shape,
            Integer training_score, Date date, String note) {
        this.id = id;
        this.phisical_shape = phisical_shape;
        this.mental_shape = mental_shape;
        this.training_score = training_score;
        this.date = date;
        this.note = note;
    }

    @Generated(hash = 735267499)
    public ShootingNote() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
