/*
 * Holds a competition's id and name for a shooting series and passes them between Android
 * components as a Parcelable. getType maps the name to a CompetitionType.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSerieCompetition implements Parcelable {

    Long id;
    String name;

    public ShootingSerieCompetition(){}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The enum is derived from the current name on every call, so a later setName changes what
     * this returns.
     */
    public CompetitionType getType(){
        return CompetitionType.fromString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag, so a null id round-trips as null. The Parcel constructor
        // reads id, then name, in this order.
        dest.writeValue(id);
        dest.writeString(name);
    }

    protected ShootingSerieCompetition(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
    }

    public static final Creator<ShootingSerieCompetition> CREATOR = new Creator<ShootingSerieCompetition>() {
        @Override
        public ShootingSerieCompetition createFromParcel(Parcel in) {
            return new ShootingSerieCompetition(in);
        }

        @Override
        public ShootingSerieCompetition[] newArray(int size) {
            return new ShootingSerieCompetition[size];
        }
    };
}
