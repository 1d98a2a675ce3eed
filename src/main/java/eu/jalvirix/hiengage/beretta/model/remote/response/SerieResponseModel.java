/*
 * Models the server reply for one shooting series. A Response holds the series, a total Stat,
 * per-shot Stats and the EquipmentSetup used. Stat and EquipmentSetup also implement Parcelable,
 * so they can be written to an Android Parcel and rebuilt from it. Each constructor that takes a
 * Parcel reads the fields in exactly the order writeToParcel writes them. Stat's numeric getters
 * turn missing values into 0, and EquipmentSetup supplies empty equipment objects for a missing
 * rifle, ammo or glasses.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import android.os.Parcel;
import android.os.Parcelable;

import eu.jalvirix.hiengage.beretta.model.data.Glasses;
import eu.jalvirix.hiengage.beretta.model.data.Lens;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;

import java.util.ArrayList;

public class SerieResponseModel {
    String error;
    Response response;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create an response server response.
     */
    public static class Response {
        /**
         * None of the Response getters supply a default, so any of these may be null when the
         * reply omits them.
         */
        ShootingDaySerie serie;
        Stat tot_stat;
        ArrayList<Stat> shots_stat;
        EquipmentSetup equipment_setup;

        public ShootingDaySerie getSerie() {
            return serie;
        }

        public Stat getTot_stat() {
            return tot_stat;
        }

        public ArrayList<Stat> getShots_stat() {
            return shots_stat;
        }

        public EquipmentSetup getEquipment_setup() {
            return equipment_setup;
        }
    }

    /**
     * This class is used to create a stat object.
     */
    public static class Stat implements Parcelable {
        Integer count;
        Float callTime;
        Float firstShotTime;
        Float secondShotTime;
        String status;

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getCallTime() {
            return callTime != null ? callTime : 0;
        }

        public Float getFirstShotTime() {
            return firstShotTime != null ? firstShotTime : 0;
        }

        public Float getSecondShotTime() {
            return secondShotTime != null ? secondShotTime : 0;
        }

        /**
         * Unlike the numeric getters, this returns status as parsed, so it may be null.
         */
        public String getStatus() {
            return status;
        }

        public Stat() {
        }

        /**
         * readValue restores each boxed number, including null, to match the writeValue calls in
         * writeToParcel. The five reads must stay in the same order as the writes, or values land
         * in the wrong fields.
         */
        protected Stat(Parcel in) {
            count = (Integer) in.readValue(Integer.class.getClassLoader());
            callTime = (Float) in.readValue(Float.class.getClassLoader());
            firstShotTime = (Float) in.readValue(Float.class.getClassLoader());
            secondShotTime = (Float) in.readValue(Float.class.getClassLoader());
            status = in.readString();
        }

        /**
         * Returns 0 because nothing written holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(count);
            dest.writeValue(callTime);
            dest.writeValue(firstShotTime);
            dest.writeValue(secondShotTime);
            dest.writeString(status);
        }

        /**
         * Android looks up this static CREATOR field by name to rebuild Stat objects from a
         * Parcel, so it must keep this name and stay public static final.
         */
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<Stat> CREATOR = new Parcelable.Creator<Stat>() {
            @Override
            public Stat createFromParcel(Parcel in) {
                return new Stat(in);
            }

            @Override
            public Stat[] newArray(int size) {
                return new Stat[size];
            }
        };
    }

    /**
     * This class is used to create an equipment setup server response.
     */
    public static class EquipmentSetup implements Parcelable {
        ShootingEquipment setupRifle;
        Glasses setupGlasses;
        Lens setupLens;
        ShootingEquipment setupAmmo;

        /**
         * Lens has no fallback and may be null, unlike the rifle, ammo and glasses getters.
         */
        public Lens getSetupLens() {
            return setupLens;
        }

        public ShootingEquipment getSetupRifle() {
            return setupRifle != null ? setupRifle : new ShootingEquipment();
        }

        public ShootingEquipment getSetupAmmo() {
            return setupAmmo != null ? setupAmmo : new ShootingEquipment();
        }

        public Glasses getSetupGlasses() {
            return setupGlasses != null ? setupGlasses : new Glasses();
        }

        public EquipmentSetup() {
        }

        /**
         * Reads rifle, ammo, glasses and lens in that order to match writeToParcel. This order
         * differs from the order the fields are declared in, so keep it in step with the writes,
         * not with the fields.
         */
        protected EquipmentSetup(Parcel in) {
            setupRifle = in.readParcelable(ShootingEquipment.class.getClassLoader());
            setupAmmo = in.readParcelable(ShootingEquipment.class.getClassLoader());
            setupGlasses = in.readParcelable(Glasses.class.getClassLoader());
            setupLens = in.readParcelable(Lens.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the raw fields, so missing equipment goes into the Parcel as null and not as
            // the empty objects the getters return.
            dest.writeParcelable(setupRifle, flags);
            dest.writeParcelable(setupAmmo, flags);
            dest.writeParcelable(setupGlasses, flags);
            dest.writeParcelable(setupLens, flags);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<EquipmentSetup> CREATOR = new Parcelable.Creator<EquipmentSetup>() {
            @Override
            public EquipmentSetup createFromParcel(Parcel in) {
                return new EquipmentSetup(in);
            }

            @Override
            public EquipmentSetup[] newArray(int size) {
                return new EquipmentSetup[size];
            }
        };
    }
}
