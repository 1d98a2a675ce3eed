/*
 * Models the server's series configuration. A Configuration holds competitions, specialties and
 * schemes as Info id-name pairs, plus zones and weather codes. Each Zone may carry a ZoneDetail
 * whose shootingZoneField entries are also Info objects. List getters return the parsed list when
 * present and a fresh empty list otherwise, and getRealZones narrows the zones to those with a
 * ZoneDetail attached. Zone and ModeCode return their name from toString, so they print as plain
 * labels.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SerieConfigurationModel extends GenericCachedResponseModel {
    Configuration configurations;

    public Configuration getConfigurations() {
        return configurations;
    }



    /**
     * This class is used to create a INFO object.
     */
    public static class Info {
        /**
         * Gson reads this field from either "name" or "fieldNumber", whichever key the JSON
         * carries, so one Info type serves JSON objects keyed either way.
         */
        @SerializedName(value = "name", alternate = "fieldNumber")
        String name;
        Long id;

        public Info(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Long getId() {
            return id;
        }
    }

    /**
     * This class is used to create a ZONE object.
     */
    public static class ZoneDetail {

        List<Info> shootingZoneField;
        Long id;

        public List<Info> getShootingZoneField() {
            return shootingZoneField != null ? shootingZoneField : new ArrayList<>();
        }

        public Long getId() {
            return id;
        }

    }

    /**
     * This class is used to create an object.
     */
    public static class Zone {
        Long id;
        String name;
        Long userId;
        Long zoneId;
        ZoneDetail userShootingZone;

        /**
         * Only name and id are set here; userId, zoneId and userShootingZone stay null until they
         * are set or parsed.
         */
        public Zone(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        public void setName(String name){
            this.name = name;
        }

        /**
         * May be null, and getRealZones uses that to decide which zones it keeps.
         */
        public ZoneDetail getUserShootingZone() {
            return userShootingZone;
        }

        public void setUserShootingZone(ZoneDetail userShootingZone){
            this.userShootingZone = userShootingZone;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getUserId() {
            return userId;
        }

        public Long getZoneId() {
            return zoneId;
        }

        /**
         * Returns just the name, or null when no name is set.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * This class is used to create a WEATHERCODE object.
     */
    public static class WeatherCode {
        String name;
        Integer code;

        public WeatherCode(String name, Integer code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public Integer getCode() {
            return code;
        }
    }

    /**
     * This class is used to create a MODECODE object.
     */
    public static class ModeCode {
        String name;
        String code;

        public ModeCode(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * This class is used to create a CONFIGURATION object.
     */
    public static class Configuration {
        List<Info> competitions;
        List<Info> specialties;
        List<Info> schemes;
        List<Zone> zones;
        List<WeatherCode> weather_codes;

        public List<Info> getCompetitions() {
            return competitions != null ? competitions : new ArrayList<>();
        }

        public List<Info> getSpecialties() {
            return specialties != null ? specialties : new ArrayList<>();
        }

        public List<Info> getSchemes() {
            return schemes != null ? schemes : new ArrayList<>();
        }

        public List<WeatherCode> getWeather_codes() {
            return weather_codes != null ? weather_codes : new ArrayList<>();
        }

        /**
         * Returns the backing list when one was parsed, so changes to it alter this Configuration;
         * the fallback list is new on each call and is not kept.
         */
        public List<Zone> getZones() {
            return zones != null ? zones : new ArrayList<>();
        }

        /**
         * Builds a new list of the zones whose userShootingZone is non-null and keeps their order.
         * For example, zones A (with detail), B (without) and C (with) yield [A, C]. A missing
         * zones list gives an empty result.
         */
        public List<Zone> getRealZones(){
            if(zones == null)
                return new ArrayList<>();
            List<Zone> zoneList = new ArrayList<>();
            for(Zone zone : zones){
                if(zone.getUserShootingZone() != null)
                    zoneList.add(zone);
            }
            return zoneList;
        }

    }
}
