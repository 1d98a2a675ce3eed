/*
 * Models the list of shooting configurations in a response, each describing a shot by serie type,
 * platform, shot type and degree, height and length values. Getters replace missing numbers with
 * zero and a missing shot type with an empty ConfigurationShotType. ShootingConfigurationKey
 * combines the serie type id, platform and shot type name into a value with matching equals and
 * hashCode, so configurations can be looked up in hash-based collections.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;

import java.util.LinkedList;
import java.util.Objects;

public class ShootingConfigurationsResponseModel {
    String error;
    Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        LinkedList<ShootingConfiguration> configurations;

        public LinkedList<ShootingConfiguration> getConfigurations() {
            // A missing list yields a new empty LinkedList that is not stored back.
            return configurations == null ? new LinkedList<>() : configurations;
        }
    }

    public static class ShootingConfiguration {
        Integer id, platform;

        ShootingSerieType shootingSerieType;
        ConfigurationShotType shotType;

        Float degree, height, length;

        public Integer getId() {
            return id != null ? id : 0;
        }

        public Float getDegree() {
            // The int 0 is promoted to float, so a missing value returns 0.0f; height and length
            // behave the same way.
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

        public ConfigurationShotType getShotType() {
            // Falls back to an instance whose name is null, and getShotType on it then passes null
            // to ShotDirection.fromString.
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
            // Reads the raw shootingSerieType and shotType fields rather than the defaulting
            // getters, so both must be non-null. A null platform also fails when it is unboxed to
            // int.
            return new ShootingConfigurationKey(shootingSerieType.getId(), platform, shotType.name);
        }
    }

    public static class ShootingConfigurationKey {
        private final long schema_id;
        private final int platform_id;
        private final String type;

        /**
         * @param type        ConfigurationShotType.name
         */
        public ShootingConfigurationKey(long schema_id, int platform_id, String type) {
            this.schema_id = schema_id;
            this.platform_id = platform_id;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ShootingConfigurationKey that = (ShootingConfigurationKey) o;
            return schema_id == that.schema_id &&
                    platform_id == that.platform_id &&
                    type.equals(that.type);
        }

        @Override
        public int hashCode() {
            return Objects.hash(schema_id, platform_id, type);
        }
    }


    public static class ConfigurationShotType {
        long id;
        String name;

        /**
         * Package-private, so instances come only from code in this package or from reflection.
         */
        ConfigurationShotType() {
        }

        public ShotDirection getShotType() {
            return ShotDirection.fromString(name);
        }
    }
}
