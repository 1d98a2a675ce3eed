/*
 * Holds the rates of one shooting schema across five fixed platform slots, numbered 1 to 5.
 * getPlatform and setPlatform map a platform number to a slot through the same switch. getPlatform
 * never returns null, so callers can read rate and exist without checks, but the placeholder it
 * builds for an empty slot is not stored. Writing to that placeholder has no effect on this
 * object; setPlatform must be used instead.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel.SchemaLocation;

public class SchemaPlatformsRates {

    private Integer schema;
    private SchemaLocation schemaLocation;
    private PlatformRate platformRate1;
    private PlatformRate platformRate2;
    private PlatformRate platformRate3;
    private PlatformRate platformRate4;
    private PlatformRate platformRate5;


    /**
     * schemaLocation must not be null, because its schema number is read and cached in schema
     * here.
     */
    public SchemaPlatformsRates(SchemaLocation schemaLocation, PlatformRate rate1, PlatformRate rate2, PlatformRate rate3, PlatformRate rate4, PlatformRate rate5)
    {
        this.schema = schemaLocation.getSchema();
        this.schemaLocation = schemaLocation;
        this.platformRate1 = rate1;
        this.platformRate2 = rate2;
        this.platformRate3 = rate3;
        this.platformRate4 = rate4;
        this.platformRate5 = rate5;
    }

    public String getSchemaText()
    {
        return schemaLocation.getSchemaName();
    }

    public SchemaLocation getSchemaLocation()
    {
        return schemaLocation;
    }

    /**
     * Platform numbers outside 1 to 5, and slots never set, both give a new PlatformRate with a
     * null rate and exist false.
     */
    public PlatformRate getPlatform(int platform)
    {
        PlatformRate rate = null;

        switch (platform)
        {
            case 1:
                rate = platformRate1;
                break;
            case 2:
                rate = platformRate2;
                break;
            case 3:
                rate = platformRate3;
                break;
            case 4:
                rate = platformRate4;
                break;
            case 5:
                rate = platformRate5;
                break;
        }

        if (rate == null)
            rate = new PlatformRate();

        return rate;
    }

    /**
     * Platform numbers outside 1 to 5 are ignored and nothing is stored.
     */
    public void setPlatform(int platform, PlatformRate platformRate)
    {
        switch (platform)
        {
            case 1:
                platformRate1 = platformRate;
                break;
            case 2:
                platformRate2 = platformRate;
                break;
            case 3:
                platformRate3 = platformRate;
                break;
            case 4:
                platformRate4 = platformRate;
                break;
            case 5:
                platformRate5 = platformRate;
                break;
        }
    }

    /**
     * One platform's rate and whether that platform exists; a null exist is treated as false when
     * read.
     */
    public static class PlatformRate
    {
        Integer rate;

        public Integer getRate()
        {
            return rate;
        }

        public void setRate(Integer rate)
        {
            this.rate = rate;
        }

        /**
         * A null exist is reported as false, so the result is never null.
         */
        public Boolean getExist()
        {
            return exist != null ? exist : false;
        }

        public void setExist(Boolean exist)
        {
            this.exist = exist;
        }

        Boolean exist;

        public PlatformRate(Integer rate, Boolean exist)
        {
            this.rate = rate;
            this.exist = exist;
        }

        /**
         * The empty constructor marks the platform as not existing and leaves the rate null, and
         * getPlatform returns one of these for an empty slot.
         */
        public PlatformRate()
        {
            this.rate = null;
            this.exist = false;
        }


    }
}
