/*
 * Models a specialty configuration reply: an error string, a cached flag and a Response whose
 * specialty nests shooting statistics, default configuration lists and two maps of per-mode
 * defaults. All nested types are inner, non-static classes, so every instance is bound to an
 * enclosing PASpecialtyConfigResponseModel, and none declares setters. Callers descend through
 * getResponse and getSpecialty to the section they need. Some getters return an empty object or
 * map for a null field, and the height and direction lists are sorted in place the first time they
 * are read.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyConfigResponseModel {

    /**
     * Returned unchanged by getResponse, with no null fallback, unlike Response.getSpecialty.
     */
    Response response;
    String error;
    /**
     * Public and starts false; nothing in these classes reads or sets it.
     */
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public class Response {
        SpecialtyResponseModel specialty;

        /**
         * A null specialty yields a fresh empty model, bound to the same outer instance, on every
         * call and never stored. Its map getters then return empty maps, but getStats and
         * getConfigurationDefaultValues return null.
         */
        public SpecialtyResponseModel getSpecialty() {
            if (specialty == null)
                return new SpecialtyResponseModel();
            return specialty;
        }
    }

    public class SpecialtyResponseModel {
        Stats stats;
        ConfigurationDefaultValues configurationDefaultValues;
        Map<String, ConfigMode> modeDefaultValues;
        Map<String, ConfigMode> modeFinalsDefaultValues;

        public ConfigurationDefaultValues getConfigurationDefaultValues() {
            return configurationDefaultValues;
        }

        public Stats getStats() {
            return stats;
        }

        /**
         * A null field gives a new empty LinkedHashMap on each call, not stored, so entries put
         * into it are lost; a non-null map is returned itself. The finals getter below works the
         * same way.
         */
        public Map<String, ConfigMode> getModeDefaultValues() {
            return modeDefaultValues == null ? new LinkedHashMap<String, ConfigMode>() : modeDefaultValues;
        }

        public Map<String, ConfigMode> getModeFinalsDefaultValues() {
            return modeFinalsDefaultValues == null ? new LinkedHashMap<String, ConfigMode>() : modeFinalsDefaultValues;
        }
    }

    public class ConfigurationDefaultValues {
        List<Double> heights;
        List<String> directions;
        List<Integer> degrees;
        List<DirectionAndDegreeConfiguration> directionAndDegrees;
        /**
         * Each flag is set once its list has been sorted and is never reset, so each list is
         * sorted at most once per instance. Elements added to the returned list afterwards are not
         * re-sorted.
         */
        boolean sortedHeights = false;
        boolean sortedDirectionAndDegrees = false;

        public List<Double> getHeights() {
            if (!sortedHeights){
                // Sorts the field's own list ascending in place, so later reads see the same
                // order; for example 1.5, 0.5, 1.0 becomes 0.5, 1.0, 1.5.
                Collections.sort(heights);
                sortedHeights = true;
            }
            return heights;
        }

        public List<String> getDirections() {
            return directions;
        }

        public List<Integer> getDegrees() {
            return degrees;
        }

        public List<DirectionAndDegreeConfiguration> getDirectionAndDegrees() {
            if (!sortedDirectionAndDegrees){
                // Sorts in place with DirectionAndDegreeConfiguration.compareTo: right, then
                // center, then left, each group by falling degrees. For example left 10, right 5,
                // right 20, center 0 becomes right 20, right 5, center 0, left 10.
                Collections.sort(directionAndDegrees);
                sortedDirectionAndDegrees = true;
            }
            return directionAndDegrees;
        }
    }

    public class Stats {
        List<StatsByConfiguration> statsByConfiguration;
        List<DirectionAndDegreeConfiguration> directionAndDegreeConfigurations;
        List<HeightConfiguration> heightConfigurations;
        int totalHits;
        int totalShots;

        public List<StatsByConfiguration> getStatsByConfiguration() {
            return statsByConfiguration;
        }

        public List<DirectionAndDegreeConfiguration> getDirectionAndDegreeConfigurations() {
            return directionAndDegreeConfigurations;
        }

        public List<HeightConfiguration> getHeightConfigurations() {
            return heightConfigurations;
        }

        public int getTotalHits() {
            return totalHits;
        }

        public int getTotalShots() {
            return totalShots;
        }
    }

    public class StatsByConfiguration {
        ConfigurationInfo configurationInfo;
        StatsConfigurationStats stats;

        public ConfigurationInfo getConfigurationInfo() {
            return configurationInfo;
        }

        public StatsConfigurationStats getStats() {
            return stats;
        }
    }

    public class ConfigurationInfo {
        double height;
        String direction;
        int degrees;

        public double getHeight() {
            return height;
        }

        public String getDirection() {
            return direction;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    /**
     * Holds per-configuration hit counts and first and second try averages exactly as received;
     * nothing here computes them or checks them against each other.
     */
    public class StatsConfigurationStats {
        int hitPercentage;
        int targetsHit;
        int firstTryHit;
        int secondTryHit;
        int missed;
        double firstTryAvg;
        double secondTryAvg;
        double firstTryAvgForFirstTry;
        double firstTryAvgForSecondTry;
        double secondTryAvgForSecondTry;
        double firstTryAvgForMissed;
        double secondTryAvgForMissed;

        public int getHitPercentage() {
            return hitPercentage;
        }

        public int getTargetsHit() {
            return targetsHit;
        }

        public int getFirstTryHit() {
            return firstTryHit;
        }

        public int getSecondTryHit() {
            return secondTryHit;
        }

        public int getMissed() {
            return missed;
        }

        public double getFirstTryAvg() {
            return firstTryAvg;
        }

        public double getSecondTryAvg() {
            return secondTryAvg;
        }

        public double getFirstTryAvgForFirstTry() {
            return firstTryAvgForFirstTry;
        }

        public double getFirstTryAvgForSecondTry() {
            return firstTryAvgForSecondTry;
        }

        public double getSecondTryAvgForSecondTry() {
            return secondTryAvgForSecondTry;
        }

        public double getFirstTryAvgForMissed() {
            return firstTryAvgForMissed;
        }

        public double getSecondTryAvgForMissed() {
            return secondTryAvgForMissed;
        }

        /**
         * This is the only declared constructor, so every call to new must pass an existing
         * instance to copy and, as an inner class, also needs an enclosing outer instance. All
         * twelve fields are primitives, so the copy shares nothing with its source.
         */
        public StatsConfigurationStats(StatsConfigurationStats stats) {
            this.hitPercentage = stats.hitPercentage;
            this.targetsHit = stats.targetsHit;
            this.firstTryHit = stats.firstTryHit;
            this.secondTryHit = stats.secondTryHit;
            this.missed = stats.missed;
            this.firstTryAvg = stats.firstTryAvg;
            this.secondTryAvg = stats.secondTryAvg;
            this.firstTryAvgForFirstTry = stats.firstTryAvgForFirstTry;
            this.firstTryAvgForSecondTry = stats.firstTryAvgForSecondTry;
            this.secondTryAvgForSecondTry = stats.secondTryAvgForSecondTry;
            this.firstTryAvgForMissed = stats.firstTryAvgForMissed;
            this.secondTryAvgForMissed = stats.secondTryAvgForMissed;
        }
    }

    public class DirectionAndDegreeConfiguration implements Comparable<DirectionAndDegreeConfiguration> {
        String direction;
        int degrees;
        int targetsHit;
        int targetsTotal;

        public String getDirection() {
            return direction;
        }

        public int getDegrees() {
            return degrees;
        }

        public int getTargetsHit() {
            return targetsHit;
        }

        public int getTargetsTotal() {
            return targetsTotal;
        }

        @Override
        public int compareTo(DirectionAndDegreeConfiguration directionAndDegreeConfiguration) {
            // Within one direction the larger degrees sort first: 30 against 10 gives -(30 - 10) =
            // -20, so 30 precedes 10.
            if (direction.equals(directionAndDegreeConfiguration.direction)) {
                return -(degrees - directionAndDegreeConfiguration.degrees);
            }
            // Right sorts before center and left; against any other direction it returns 1.
            if (direction.equals("right")) {
                return (directionAndDegreeConfiguration.direction.equals("center") || directionAndDegreeConfiguration.direction.equals("left")) ? -1 : 1;
            }
            // Center sorts before left only; against right or any other direction it returns 1.
            if (direction.equals("center")) {
                return directionAndDegreeConfiguration.direction.equals("left") ? -1 : 1;
            }
            // Left, or any other direction, sorts after the one it is compared with.
            return 1;
        }
    }

    public class HeightConfiguration {
        double height;
        int targetsHit;
        int targetsTotal;

        public double getHeight() {
            return height;
        }

        public int getTargetsHit() {
            return targetsHit;
        }

        public int getTargetsTotal() {
            return targetsTotal;
        }
    }

    /**
     * Wraps the per-pull configuration map held under each mode key of the specialty's default
     * maps; its getter returns the map unchanged.
     */
    public class ConfigMode {
        Map<String, PullConfiguration> configurations;

        public Map<String, PullConfiguration> getConfigurations() {
            return configurations;
        }
    }

    public class PullConfiguration {
        String pullType;
        String configuration;
        String resultSummary;

        public String getPullType() {
            return pullType;
        }

        public String getConfiguration() {
            return configuration;
        }

        public String getResultSummary() {
            return resultSummary;
        }
    }

    public Response getResponse() {
        return response;
    }
}
