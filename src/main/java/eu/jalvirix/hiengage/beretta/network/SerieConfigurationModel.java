/*
 * Describes a series configuration response: a success flag and a Configuration bundle of
 * competitions, schemes, specialties, weather codes and zones. Gson fills the fields by JSON key
 * name, and Info also accepts an alternate key. The list getters of Configuration and ZoneDetail
 * never return null; they substitute a fresh empty list when the field is absent. getRealZones
 * narrows the zones to those that carry per-user detail. Zone and ModeCode render as their name
 * through toString, and Zone offers setters for code that edits entries locally.
 */
package eu.jalvirix.hiengage.beretta.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SerieConfigurationModel {
    Boolean success;
    Configuration configurations;

    /**
     * Returns the boxed flag as received, so it is null when the key is missing; callers that
     * unbox it must check first.
     */
    public Boolean isSuccess() {
        return success;
    }

    public Configuration getConfigurations() {
        return configurations;
    }

    public static class Configuration {
        List<Info> competitions, schemes, specialties;
        List<WeatherCode> weather_codes;
        List<Zone> zones;

        public List<Info> getCompetitions() {
            // A missing list yields a new empty list on every call, so anything added to that
            // result is not kept. A present list is returned itself, so edits to it change this
            // object.
            return competitions == null ? new ArrayList<>() : competitions;
        }

        public List<Info> getSpecialties() {
            return specialties == null ? new ArrayList<>() : specialties;
        }

        public List<Info> getSchemes() {
            return schemes == null ? new ArrayList<>() : schemes;
        }

        public List<WeatherCode> getWeather_codes() {
            return weather_codes == null ? new ArrayList<>() : weather_codes;
        }

        public List<Zone> getZones() {
            return zones == null ? new ArrayList<>() : zones;
        }

        /**
         * Builds a new filtered list and leaves zones untouched. Example: zone A with a ZoneDetail
         * and zone B without one give [A]. A null element inside zones would throw here.
         */
        public List<Zone> getRealZones() {
            if (zones == null) return new ArrayList<>();
            List<Zone> list = new ArrayList<>();
            for (Zone z : zones)
                if (z.getUserShootingZone() != null)
                    list.add(z);
            return list;
        }
    }

    public static class Info {
        /**
         * Gson reads either the name key or the fieldNumber key into this field, so one class
         * serves both shapes of entry.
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

    public static class Zone {
        String name;
        Long id;

        Long userId, zoneId;
        /**
         * Null marks a zone without user detail, and getRealZones relies on that to filter.
         */
        ZoneDetail userShootingZone;

        public Zone(String name, Long id) {
            this.name = name;
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ZoneDetail getUserShootingZone() {
            return userShootingZone;
        }

        public void setUserShootingZone(ZoneDetail z) {
            userShootingZone = z;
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
         * Returns only the name, so any text rendering of a Zone shows its name, or null when it
         * has none.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    public static class ZoneDetail {
        Long id;
        List<Info> shootingZoneField;

        public List<Info> getShootingZoneField() {
            // Uses the same empty-list fallback as the Configuration getters, with the same loss
            // of edits made to that fallback.
            return shootingZoneField != null ? shootingZoneField : new ArrayList<>();
        }

        public Long getId() {
            return id;
        }
    }

    public static class ModeCode {
        String name, code;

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

        /**
         * Like Zone, renders as the name alone.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
