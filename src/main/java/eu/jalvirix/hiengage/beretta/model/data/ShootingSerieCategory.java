/*
 * Carries a series category's name and id, with getCategoryTypeEnum turning the name into a
 * SerieCategoryType on each call. There are no setters here, so values come from the Parcel
 * constructor or from direct field access within the package.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShootingSerieCategory implements Parcelable {

    String name;
    Long id;

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public SerieCategoryType getCategoryTypeEnum() {
        return SerieCategoryType.fromString(this.name);
    }

    public ShootingSerieCategory(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name is written before id; the Parcel constructor must read in this same order.
        dest.writeString(name);
        dest.writeValue(id);
    }

    protected ShootingSerieCategory(Parcel in) {
        name = in.readString();
        // readValue returns a boxed Long or null, matching the writeValue above.
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<ShootingSerieCategory> CREATOR = new Creator<ShootingSerieCategory>() {
        @Override
        public ShootingSerieCategory createFromParcel(Parcel in) {
            return new ShootingSerieCategory(in);
        }

        @Override
        public ShootingSerieCategory[] newArray(int size) {
            return new ShootingSerieCategory[size];
        }
    };
}
