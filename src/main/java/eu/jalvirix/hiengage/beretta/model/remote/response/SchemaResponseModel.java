/*
 * Models the server reply for one specialty's schema statistics. The top level carries an error
 * string and a Response, whose Discipline holds shot counts, averages, platform and status data
 * and a Schema that groups per-schema platform data. Gson fills the fields, and the Schema fields
 * use @SerializedName because their JSON keys contain spaces. Discipline getters replace missing
 * numbers with 0 and missing nested objects with fresh empty instances. Schema getters and the
 * top-level getters return whatever was parsed, null included.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.SerializedName;

public class SchemaResponseModel {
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
        Discipline specialty;

        public Discipline getSpecialty() {
            return specialty;
        }
    }

    /**
     * This class is used to create an discipline server response.
     */
    public static class Discipline {
        Float valid_shots_percentage;
        Integer valid_shots;
        Integer count;
        Float avg;
        Integer specialty_id;
        String specialty_name;
        Schema schemas;
        ActivityResponseModel.SinglePlatform platform;
        ActivityResponseModel.Status statuses;

        /**
         * A missing schemas object yields a new Schema on each call, and all of its getters return
         * null, so callers still need a null check on each schema slot.
         */
        public Schema getSchemas() {
            return schemas != null ? schemas : new Schema();
        }

        /**
         * Unlike the counters below, the id and the name have no default and may be null.
         */
        public Integer getSpecialty_id() {
            return specialty_id;
        }

        public String getSpecialty_name() {
            return specialty_name;
        }

        /**
         * Returns 0 when the value is absent. The ternary unboxes the Float and boxes the result
         * again, and getAvg works the same way.
         */
        public Float getValid_shots_percentage() {
            return valid_shots_percentage != null ? valid_shots_percentage : 0;
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots : 0;
        }

        public Integer getCount() {
            return count != null ? count : 0;
        }

        public Float getAvg() {
            return avg != null ? avg : 0;
        }

        /**
         * The fresh SinglePlatform and Status are built on every call and are not stored, so
         * changes made to them are not kept.
         */
        public ActivityResponseModel.SinglePlatform getPlatform() {
            return platform != null ? platform : new ActivityResponseModel.SinglePlatform();
        }

        public ActivityResponseModel.Status getStatuses() {
            return statuses != null ? statuses : new ActivityResponseModel.Status();
        }
    }

    /**
     * This class is used to create an schema server response.
     */
    public static class Schema {

        /**
         * This field has no annotation, so it reads the JSON key standard.
         */
        ActivityResponseModel.SinglePlatform standard;

        /**
         * Gson reads the key "schema 1" into this field, because a key with a space cannot be a
         * Java field name; each of the ten numbered fields follows the same pattern.
         */
        @SerializedName(value = "schema 1")
        ActivityResponseModel.SinglePlatform schema1;

        @SerializedName(value = "schema 2")
        ActivityResponseModel.SinglePlatform schema2;

        @SerializedName(value = "schema 3")
        ActivityResponseModel.SinglePlatform schema3;

        @SerializedName(value = "schema 4")
        ActivityResponseModel.SinglePlatform schema4;

        @SerializedName(value = "schema 5")
        ActivityResponseModel.SinglePlatform schema5;

        @SerializedName(value = "schema 6")
        ActivityResponseModel.SinglePlatform schema6;

        @SerializedName(value = "schema 7")
        ActivityResponseModel.SinglePlatform schema7;

        @SerializedName(value = "schema 8")
        ActivityResponseModel.SinglePlatform schema8;

        @SerializedName(value = "schema 9")
        ActivityResponseModel.SinglePlatform schema9;

        @SerializedName(value = "schema 10")
        ActivityResponseModel.SinglePlatform schema10;

        public ActivityResponseModel.SinglePlatform getStandard() {
            return standard;
        }

        public ActivityResponseModel.SinglePlatform getSchema1() {
            return schema1;
        }

        public ActivityResponseModel.SinglePlatform getSchema2() {
            return schema2;
        }

        public ActivityResponseModel.SinglePlatform getSchema3() {
            return schema3;
        }

        public ActivityResponseModel.SinglePlatform getSchema4() {
            return schema4;
        }

        public ActivityResponseModel.SinglePlatform getSchema5() {
            return schema5;
        }

        public ActivityResponseModel.SinglePlatform getSchema6() {
            return schema6;
        }

        public ActivityResponseModel.SinglePlatform getSchema7() {
            return schema7;
        }

        public ActivityResponseModel.SinglePlatform getSchema8() {
            return schema8;
        }

        public ActivityResponseModel.SinglePlatform getSchema9() {
            return schema9;
        }

        public ActivityResponseModel.SinglePlatform getSchema10() {
            return schema10;
        }
    }
}
