/*
 * Models a series response: an error string and a Response holding the series, a total Stat,
 * per-shot Stats and the equipment used. Stat and EquipmentSetup implement Android Parcelable, so
 * they can be written to a Parcel and rebuilt through their CREATOR. Each writeToParcel must keep
 * the field order that its Parcel constructor reads. Numeric Stat getters and the rifle, ammo and
 * glasses getters substitute zero or new empty objects for missing values, while Response getters
 * and getSetupLens return fields as they are.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.os.Parcel;
import android.os.Parcelable;

import eu.jalvirix.hiengage.beretta.models.Glasses;
import eu.jalvirix.hiengage.beretta.models.Lens;
import eu.jalvirix.hiengage.beretta.models.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;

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
     * Getters return the raw fields, so any of them may be null, including shots_stat.
     */
    public static class Response {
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

    public static class Stat implements Parcelable {
        Integer count;
        Float callTime, firstShotTime, secondShotTime;
        String status;

        /**
         * Boxed fields let a missing value stay null, and the getters map it to 0 or 0f, so a Stat
         * with no data reads as all zeros.
         */
        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getCallTime() {
            return callTime != null ? callTime : 0f;
        }

        public Float getFirstShotTime() {
            return firstShotTime != null ? firstShotTime : 0f;
        }

        public Float getSecondShotTime() {
            return secondShotTime != null ? secondShotTime : 0f;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order matters: the Parcel constructor reads count, callTime, firstShotTime,
            // secondShotTime, then status. A new field must go at the same position in both
            // methods. writeValue tags each value with its type, so null boxed numbers round-trip
            // as null.
            dest.writeValue(this.count);
            dest.writeValue(this.callTime);
            dest.writeValue(this.firstShotTime);
            dest.writeValue(this.secondShotTime);
            dest.writeString(this.status);
        }

        public Stat() {
        }

        /**
         * Mirrors writeToParcel step for step. Each class loader is passed so that readValue can
         * resolve the stored type.
         */
        protected Stat(Parcel in) {
            this.count = (Integer) in.readValue(Integer.class.getClassLoader());
            this.callTime = (Float) in.readValue(Float.class.getClassLoader());
            this.firstShotTime = (Float) in.readValue(Float.class.getClassLoader());
            this.secondShotTime = (Float) in.readValue(Float.class.getClassLoader());
            this.status = in.readString();
        }

        /**
         * Required by the Parcelable contract; Android looks up this static field to rebuild Stat
         * instances and arrays.
         */
        public static final Parcelable.Creator<Stat> CREATOR = new Parcelable.Creator<Stat>() {
            @Override
            public Stat createFromParcel(Parcel source) {
                return new Stat(source);
            }

            @Override
            public Stat[] newArray(int size) {
                return new Stat[size];
            }
        };
    }

    public static class EquipmentSetup implements Parcelable {
        ShootingEquipment setupRifle, setupAmmo;
        Glasses setupGlasses;
        Lens setupLens;

        /**
         * Unlike the other getters, returns null when no lens was set.
         */
        public Lens getSetupLens() {
            return setupLens;
        }

        /**
         * A missing rifle, ammo or glasses entry yields a new default instance on each call that
         * is not stored back, so changes made to it are lost.
         */
        public ShootingEquipment getSetupRifle() {
            return setupRifle != null ? setupRifle : new ShootingEquipment();
        }

        public ShootingEquipment getSetupAmmo() {
            return setupAmmo != null ? setupAmmo : new ShootingEquipment();
        }

        public Glasses getSetupGlasses() {
            return setupGlasses != null ? setupGlasses : new Glasses();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public EquipmentSetup() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores each object with its class name. The Parcel constructor must
            // read the four entries in this same order: rifle, ammo, glasses, lens.
            dest.writeParcelable(this.setupRifle, flags);
            dest.writeParcelable(this.setupAmmo, flags);
            dest.writeParcelable(this.setupGlasses, flags);
            dest.writeParcelable(this.setupLens, flags);
        }

        protected EquipmentSetup(Parcel in) {
            // Uses each model's class loader so the Parcel can locate the matching CREATOR.
            this.setupRifle = in.readParcelable(ShootingEquipment.class.getClassLoader());
            this.setupAmmo = in.readParcelable(ShootingEquipment.class.getClassLoader());
            this.setupGlasses = in.readParcelable(Glasses.class.getClassLoader());
            this.setupLens = in.readParcelable(Lens.class.getClassLoader());
        }

        public static final Parcelable.Creator<EquipmentSetup> CREATOR = new Parcelable.Creator<EquipmentSetup>() {
            @Override
            public EquipmentSetup createFromParcel(Parcel source) {
                return new EquipmentSetup(source);
            }

            @Override
            public EquipmentSetup[] newArray(int size) {
                return new EquipmentSetup[size];
            }
        };
    }
}
