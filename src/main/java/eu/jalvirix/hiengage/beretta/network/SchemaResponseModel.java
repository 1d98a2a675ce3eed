/*
 * Models a specialty schema reply: a Discipline with name, id, valid-shot figures, count, average,
 * platform, statuses and a Schema. The Schema holds up to ten numbered platform entries plus a
 * standard one. Gson's SerializedName maps JSON keys spelled with a space, such as "schema 1",
 * onto the fields schema1 through schema10. Discipline getters replace nulls with zero values or
 * newly built objects, while Schema's getters return their fields unchanged.
 */
package eu.jalvirix.hiengage.beretta.network;

import com.google.gson.annotations.SerializedName;

import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel.SinglePlatform;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel.Status;

public class SchemaResponseModel {

    Response response;
    String error;

    public String getError() {
        return error;
    }

    public static class Discipline {
        String specialty_name;
        Integer specialty_id;

        Float valid_shots_percentage;
        Integer valid_shots;

        Schema schemas;



        Integer count;
        Float avg;
        SinglePlatform platform;
        Status statuses;

        public Schema getSchemas() {
            // The fallback is a new Schema on each call whose getters all return null, so callers
            // of getSchema1 and its siblings still need null checks.
            return schemas == null ? new Schema(): schemas;
        }

        public Integer getSpecialty_id() {
            return specialty_id;
        }

        public String getSpecialty_name() {
            return specialty_name;
        }

        public Float getValid_shots_percentage() {
            // The conditional has type float, so null yields 0.0f boxed into a Float; a present
            // value is unboxed and reboxed.
            return valid_shots_percentage != null ? valid_shots_percentage.floatValue() : 0;
        }

        public Integer getValid_shots() {
            return valid_shots != null ? valid_shots.intValue() : 0;
        }

        public Integer getCount() {
            return count != null ? count.intValue() : 0;
        }

        public Float getAvg() {
            // Mixing a Float with the int literal promotes to float, so a null avg returns 0.0f as
            // a Float, not an Integer.
            return avg != null ? avg : 0;
        }

        public SinglePlatform getPlatform() {
            // Each null read builds a new SinglePlatform that is never stored; getStatuses does
            // the same with Status.
            return platform == null ? new SinglePlatform() : platform;
        }

        public Status getStatuses() {
            return statuses == null ? new Status(): statuses;
        }
    }

    public static class Schema {

        @SerializedName("schema 1")
        SinglePlatform schema1;

        @SerializedName("schema 2")
        SinglePlatform schema2;

        @SerializedName("schema 3")
        SinglePlatform schema3;

        @SerializedName("schema 4")
        SinglePlatform schema4;

        @SerializedName("schema 5")
        SinglePlatform schema5;

        @SerializedName("schema 6")
        SinglePlatform schema6;

        @SerializedName("schema 7")
        SinglePlatform schema7;

        @SerializedName("schema 8")
        SinglePlatform schema8;

        @SerializedName("schema 9")
        SinglePlatform schema9;

        @SerializedName("schema 10")
        SinglePlatform schema10;

        /**
         * This field has no SerializedName, so its JSON key follows the field name under Gson's
         * naming policy.
         */
        SinglePlatform standard;

        public SinglePlatform getStandard() {
            return standard;
        }

        public SinglePlatform getSchema1() {
            return schema1;
        }

        public SinglePlatform getSchema2() {
            return schema2;
        }

        public SinglePlatform getSchema3() {
            return schema3;
        }

        public SinglePlatform getSchema4() {
            return schema4;
        }

        public SinglePlatform getSchema5() {
            return schema5;
        }

        public SinglePlatform getSchema6() {
            return schema6;
        }

        public SinglePlatform getSchema7() {
            return schema7;
        }

        public SinglePlatform getSchema8() {
            return schema8;
        }

        public SinglePlatform getSchema9() {
            return schema9;
        }

        public SinglePlatform getSchema10() {
            return schema10;
        }
    }

    public static class Response {
        Discipline specialty;

        /**
         * Returns the discipline unchanged, with no fallback, so it is null when unset.
         */
        public Discipline getSpecialty() {
            return specialty;
        }
    }

    public Response getResponse() {
        return response;
    }
}
