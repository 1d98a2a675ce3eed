/*
 * Groups, for one schema location, a rate entry for each of five platforms, addressed by platform
 * number 1 to 5. The constructor copies the schema number out of the location. getPlatform and
 * setPlatform map a platform number onto one of the five fields. getPlatform never returns null:
 * an empty slot or an out-of-range number yields a fresh PlatformRate with no rate and exist
 * false, and that default is not stored.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.network.SchemaLocationsResponseModel;

/**
 * A custom object to contain informations for the summary page
 */

public class SchemaPlatformsRates {


    private Integer schema;
    private PlatformRate platformRate1;
    private PlatformRate platformRate2;
    private PlatformRate platformRate3;
    private PlatformRate platformRate4;
    private PlatformRate platformRate5;
    private SchemaLocationsResponseModel.SchemaLocation schemaLocation;

    /**
     * schemaLocation must not be null, since getSchema is called on it at once; any of the
     * platform rates may be null.
     */
    public SchemaPlatformsRates(SchemaLocationsResponseModel.SchemaLocation schemaLocation, PlatformRate platformRate1, PlatformRate platformRate2, PlatformRate platformRate3, PlatformRate platformRate4, PlatformRate platformRate5) {
        this.schema = schemaLocation.getSchema();
        this.schemaLocation = schemaLocation;
        this.platformRate1 = platformRate1;
        this.platformRate2 = platformRate2;
        this.platformRate3 = platformRate3;
        this.platformRate4 = platformRate4;
        this.platformRate5 = platformRate5;
    }

    /**
     * Return the schema name
     *
     * @return String the schema name
     */
    public String getSchemaText(){
        return schemaLocation.getSchemaName();
    }

    /**
     * Returns the relative SchemaLocation
     *
     * @return Schema location with correct schema name
     */
    public SchemaLocationsResponseModel.SchemaLocation getSchemaLocation(){
        return schemaLocation;
    }

    /**
     * Numbers outside 1 to 5 match no case and take the same path as an empty slot; for example,
     * getPlatform(6) returns new PlatformRate(). That default is fresh on each call, so changing
     * it does not change this object; setPlatform is the way to store a value.
     */
    public PlatformRate getPlatform(int platformNumber) {
        PlatformRate platformRate = null;
        switch (platformNumber) {
            case 1: platformRate = platformRate1; break;
            case 2: platformRate = platformRate2; break;
            case 3: platformRate = platformRate3; break;
            case 4: platformRate = platformRate4; break;
            case 5: platformRate = platformRate5; break;
        }
        if(platformRate == null){
            return  new PlatformRate();
        } else {
            return platformRate;
        }
    }

    /**
     * Numbers outside 1 to 5 are ignored without error. Passing null empties the slot, so later
     * reads of it get the default entry.
     */
    public void setPlatform(int platformNumber, PlatformRate platformRate){
        switch (platformNumber) {
            case 1: platformRate1 = platformRate; break;
            case 2: platformRate2 = platformRate; break;
            case 3: platformRate3 = platformRate; break;
            case 4: platformRate4 = platformRate; break;
            case 5: platformRate5 = platformRate; break;
        }
    }

    /**
     * Class that contains informations for a certain Platform
     */
    public static class PlatformRate {
        /**
         * A null rate means no value; exist is a Boolean that may also be null.
         */
        Integer rate;
        Boolean exist;

        public Integer getRate() {
            return rate;
        }

        public void setRate(Integer rate) {
            this.rate = rate;
        }

        public Boolean getExist() {
            // Reports a null exist, possible through the two-argument constructor or
            // setExist(null), as false, so the result unboxes without a NullPointerException.
            return exist != null? exist : false;
        }

        public void setExist(Boolean exist) {
            this.exist = exist;
        }

        public PlatformRate(Integer rate, Boolean exist) {
            this.rate = rate;
            this.exist = exist;
        }

        /**
         * This is the entry getPlatform returns for an empty slot or an unknown platform number.
         */
        public PlatformRate() {
            rate = null;
            exist = false;
        }
    }
}
