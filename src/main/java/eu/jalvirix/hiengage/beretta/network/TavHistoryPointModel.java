/*
 * Models a points-history response: for each shooting zone, its details and a list of point
 * transactions, wrapped with error, success and cached flags. TavHistoryPoint, ShootingZone and
 * TavTransaction are inner classes, so each instance belongs to an enclosing Response. Fields are
 * public and are read either directly or through the getters, which return them unchanged.
 */
package eu.jalvirix.hiengage.beretta.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TavHistoryPointModel {
    public Response response;
    public String error;
    public Boolean success;
    /**
     * Primitive, so it reads false, never null, when unset.
     */
    public boolean cached;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public Boolean isSuccess() {
        return success;
    }

    public static class Response {

        public class ShootingZone {
            public Long id;
            public String name;
            public Double points;
            public Boolean isLoyaltyEnabled;
        }

        public class TavTransaction {
            public Date date;
            public Integer id;
            public Double points;
            public String description;
        }

        public class TavHistoryPoint {

            /**
             * Pins the JSON key, so renaming the Java field keeps the mapping.
             */
            @SerializedName("shooting_zone")
            public ShootingZone shooting_zone;

            @SerializedName("points_history")
            public ArrayList<TavTransaction> points_history;

            public ArrayList<TavTransaction> getTransactions() {
                return points_history;
            }

            public ShootingZone getShootingZone() {
                return shooting_zone;
            }
        }

        public static class PointHistory {
            public List<TavHistoryPoint> tavs;
        }

        public PointHistory pointHistory;
    }
}
