/*
 * Holds the server's schema-location data. A Response wraps a list of SchemaLocation entries, and
 * each entry names a schema and carries TavInfo entries that pair a zone string with a list of
 * integer fields. Callers walk getResponse().getSchemaLocations() and then each location's
 * getTavs(). The list getters return an empty list when the data is absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.LinkedList;

public class SchemaLocationsResponseModel extends GenericCachedResponseModel {
    Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create a schema location server response.
     */
    public static class SchemaLocation {
        Integer schema;
        String schemaKey;
        String schemaName;
        LinkedList<TavInfo> tavs;

        /**
         * A missing schema reads as 0, so callers cannot tell an absent value from a real 0.
         */
        public Integer getSchema() {
            return schema != null ? schema : 0;
        }

        /**
         * When tavs is null, a new empty list is returned on each call and is not stored, so items
         * added to it are lost; getFields and getSchemaLocations behave the same way.
         */
        public LinkedList<TavInfo> getTavs() {
            return tavs != null ? tavs : new LinkedList<>();
        }

        public String getSchemaKey(){
            return schemaKey;
        }

        public String getSchemaName(){
            return schemaName;
        }
    }

    /**
     * This class is used to create a Tav information server response.
     */
    public static class TavInfo {
        String zone;
        LinkedList<Integer> fields;

        public TavInfo(String zone, LinkedList<Integer> fields) {
            this.zone = zone;
            this.fields = fields;
        }

        public TavInfo() {}

        public String getZone() {
            return zone != null ? zone : "";
        }

        public void setZone(String zone){
            this.zone = zone;
        }

        public LinkedList<Integer> getFields() {
            return fields != null ? fields : new LinkedList<>();
        }

        public void setFields(LinkedList<Integer> fields){
            this.fields = fields;
        }
    }

    /**
     * This class is used to create an response server response.
     */
    public static class Response {
        LinkedList<SchemaLocation> schema_locations;

        public LinkedList<SchemaLocation> getSchemaLocations() {
            return schema_locations != null ? schema_locations : new LinkedList<>();
        }
    }

}
