/*
 * Models the server's list of shooting configurations, each with geometry values, a platform, a
 * shot type and a series type. getShootingConfigurationKey reduces a configuration to a
 * ShootingConfigurationKey made of the series-type id, the platform and the shot-type name. That
 * key is a value type with equals and hashCode, so it can serve as a map key for lookups. The
 * getters return 0 or empty objects for missing data, so a configuration with missing fields still
 * produces a key.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;

import java.util.LinkedList;
import java.util.Objects;

public class ShootingConfigurationsResponseModel extends GenericCachedResponseModel {

    Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create a key to shooting configuration.
     */
    public static class ShootingConfigurationKey {
        /**
         * All three fields are final and set once, so a key's hash stays stable while the key sits
         * in a hash map.
         */
        private final long schema_id;
        private final int platform_id;
        private final String type;

        public ShootingConfigurationKey(long schema_id, int platform_id, String type) {
            this.schema_id = schema_id;
            this.platform_id = platform_id;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            // Uses getClass and not instanceof, so an instance of a subclass never equals a plain
            // key.
            if (o == null || getClass() != o.getClass())
                return false;
            ShootingConfigurationKey that = (ShootingConfigurationKey) o;
            // type is compared with Objects.equals, so two keys with null types are equal.
            return (schema_id == that.schema_id &&
                    platform_id == that.platform_id &&
                    Objects.equals(type, that.type));
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal keys give equal hashes.
            return Objects.hash(schema_id, platform_id, type);
        }
    }

    /**
     * This class is used to create the shootings configuration response.
     */
    public static class Response {
        LinkedList<ShootingConfiguration> configurations;

        /**
         * The fallback list is new on each call and is not kept.
         */
        public LinkedList<ShootingConfiguration> getConfigurations() {
            return configurations != null ? configurations : new LinkedList<>();
        }
    }


    /**
     * This class is used to create the shooting configuration response.
     */
    public static class ShootingConfiguration {
        Integer id;
        Float degree;
        Float height;
        Float length;
        Integer platform;
        ConfigurationShotType shotType;
        ShootingSerieType shootingSerieType;

        public Integer getId() {
            return id != null ? id : 0;
        }

        public Float getDegree() {
            return degree != null ? degree : 0;
        }

        public Float getHeight() {
            return height != null ? height : 0;
        }

        public Float getLength() {
            return length != null ? length : 0;
        }

        public Integer getPlatform() {
            return platform != null ? platform : 0;
        }

        /**
         * A fresh ConfigurationShotType has a null name and id 0, so a configuration without a
         * shot type yields a key whose type is null.
         */
        public ConfigurationShotType getShotType() {
            return shotType != null ? shotType : new ConfigurationShotType();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "id=" + id +
                    ", degree=" + degree +
                    ", height=" + height +
                    ", length=" + length +
                    ", platform=" + platform +
                    ", shotType=" + shotType +
                    ", shootingSerieType=" + shootingSerieType +
                    '}';
        }

        public ShootingConfigurationKey getShootingConfigurationKey() {
            // Uses the defaulting getters; a missing shootingSerieType reads as 0 like the
            // other missing numeric values.
            return new ShootingConfigurationKey(shootingSerieType != null ? shootingSerieType.getId() : 0,
                    getPlatform(), getShotType().name);
        }
    }

    /**
     * This class is used to create a new ConfigurationShotType.
     */
    public static class ConfigurationShotType {
        long id;
        String name;

        /**
         * Package-private, so code outside this package cannot create instances directly.
         */
        ConfigurationShotType() {
        }

        /**
         * Converts the raw name through ShotDirection.fromString on every call; the key uses the
         * name itself, not this converted value.
         */
        public ShotDirection getShotType() {
            return ShotDirection.fromString(name);
        }
    }
}
