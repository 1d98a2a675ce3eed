/*
 * Holds point histories grouped by shooting zone, as a GenericCachedResponseModel subclass.
 * Response wraps PointHistory, whose tavs list has one TavHistoryPoint per zone, and each one
 * pairs its ShootingZone with that zone's TavTransaction entries. The getters return the stored
 * references directly, so any part missing from the response comes back null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TavHistoryPointModel extends GenericCachedResponseModel {

    public Response response;

    public TavHistoryPointModel() {

    }

    public Response getResponse(){
        return response;
    }

    public static class Response {

        public static class PointHistory {
            public List<TavHistoryPoint> tavs;
        }

        public PointHistory pointHistory;

        public class TavHistoryPoint {
            /**
             * The serialized names equal the field names, so the annotations pin the JSON keys
             * even if the fields are later renamed.
             */
            @SerializedName("shooting_zone")
            public ShootingZone shooting_zone;

            @SerializedName("points_history")
            public ArrayList<TavTransaction> points_history;

            public ArrayList<TavTransaction> getTransactions(){
                return points_history;
            }

            public ShootingZone getShootingZone(){
                return shooting_zone;
            }
        }

        public class ShootingZone{
            public Long id;
            public String name;
            public Boolean isLoyaltyEnabled;
            public Double points;
        }

        public class TavTransaction {
            public Integer id;
            public String description;
            public Double points;
            public Date date;

        }
    }


}
