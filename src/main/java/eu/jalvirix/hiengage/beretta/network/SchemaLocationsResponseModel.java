/*
 * Lists schema locations, each with a schema number, key, name and TavInfo entries that pair a
 * zone with integer fields. Most getters replace nulls with 0, a new empty LinkedList or an empty
 * string. getResponse, getSchemaKey and getSchemaName return their fields unchanged.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.LinkedList;

public class SchemaLocationsResponseModel {

    Response response;
    String error;
    public Boolean cached = false;


    public String getError() {
        return error;
    }

    public static class SchemaLocation {
        Integer schema;
        LinkedList<TavInfo> tavs;
        String schemaKey;
        String schemaName;

        public Integer getSchema() {
            // A null schema gives 0; the int result is boxed back into an Integer.
            return schema != null ? schema.intValue() : 0;
        }

        public LinkedList<TavInfo> getTavs() {
            // The empty fallback list is new on each call and never stored, so adding to it
            // changes nothing; TavInfo offers setFields for that.
            return tavs == null ? new LinkedList<TavInfo>() : tavs;
        }

        public String getSchemaKey() {
            return schemaKey;
        }

        public String getSchemaName() {
            return schemaName;
        }
    }

    public static class Response {
        LinkedList<SchemaLocation> schema_locations;

        public LinkedList<SchemaLocation> getSchemaLocations() {
            return schema_locations == null ? new LinkedList<SchemaLocation>() : schema_locations;
        }
    }

    public Response getResponse() {
        return response;
    }

    public static class TavInfo {

        String zone;
        LinkedList<Integer> fields;

        /**
         * TavInfo is the only type here with constructors and setters. The no-arg constructor
         * leaves both fields null, which the getters turn into "" and an empty list.
         */
        public TavInfo(String zone, LinkedList<Integer> fields) {
            this.zone = zone;
            this.fields = fields;
        }

        public TavInfo() {
        }

        public String getZone() {
            return zone == null ? "" : zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public LinkedList<Integer> getFields() {
            return fields == null ? new LinkedList<Integer>() : fields;
        }

        public void setFields(LinkedList<Integer> fields) {
            this.fields = fields;
        }
    }

}
