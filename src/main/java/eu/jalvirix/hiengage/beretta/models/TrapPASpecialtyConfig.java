/*
 * Trap performance-analysis data laid out on two axes: a list of heights and a list of
 * direction/degree combinations. Both axes are static, so they are shared by every instance, and
 * each setter also records the list's size in NUM_OF_HEIGHTS or NUM_OF_DEGREES. Each instance
 * holds a colour matrix, column and row totals, a grand total, and a map from ConfigKey (a height
 * plus a DirectionKeys) to ConfigStats. The axis setters must run before any code reads the
 * counts, which stay 0 until then.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrapPASpecialtyConfig {

    /**
     * Static and therefore shared across all instances; replacing the lists through the setters
     * changes them for every TrapPASpecialtyConfig.
     */
    private static List<Double> heights = new ArrayList<>();
    private static List<DirectionKeys> directionAndDegrees = new ArrayList<>();

    /**
     * Public, mutable and kept in step with the axis lists only by the setters; assigning them
     * directly would break that link.
     */
    public static int NUM_OF_HEIGHTS;
    public static int NUM_OF_DEGREES;


    private int[][] colors;
    private int[] colTot;
    private int[] rowTot;
    private int tot;


    public static List<Double> getHeights() {
        return heights;
    }

    /**
     * Records the size at call time: a list of 3 heights sets NUM_OF_HEIGHTS to 3, and later
     * additions to that list do not update the count.
     */
    public static void setHeights(List<Double> _heights) {
        heights = _heights;
        NUM_OF_HEIGHTS = _heights.size();
    }

    public static List<DirectionKeys> getDirectionAndDegrees() {
        return directionAndDegrees;
    }

    /**
     * Same as setHeights: stores the list reference and captures its size into NUM_OF_DEGREES.
     */
    public static void setDirectionAndDegrees(List<DirectionKeys> directions_degrees_combinations) {
        directionAndDegrees = directions_degrees_combinations;
        NUM_OF_DEGREES = directions_degrees_combinations.size();
    }

    public HashMap<ConfigKey, ConfigStats> getValuesMap() {
        return valuesMap;
    }

    public void setValuesMap(HashMap<ConfigKey, ConfigStats> valuesMap) {
        this.valuesMap = valuesMap;
    }

    /**
     * Null until setValuesMap is called; lookups depend on the equals and hashCode of ConfigKey.
     */
    private HashMap<ConfigKey, ConfigStats> valuesMap;

    public int[][] getColors() {
        return colors;
    }

    public void setColors(int[][] colors) {
        this.colors = colors;
    }

    public int[] getColTot() {
        return colTot;
    }

    public void setColTot(int[] colTot) {
        this.colTot = colTot;
    }

    public int[] getRowTot() {
        return rowTot;
    }

    public void setRowTot(int[] rowTot) {
        this.rowTot = rowTot;
    }

    public int getTot() {
        return tot;
    }

    public void setTot(int tot) {
        this.tot = tot;
    }

    public static final int RED_THRESHOLD = 75;
    public static final int YELLOW_THRESHOLD = 88;

    /**
     * Value key made of a direction and a degree count; equal keys produce equal hash codes, so it
     * can be combined into ConfigKey for hash-map lookups.
     */
    public static final class DirectionKeys implements Serializable {
        private final String direction;
        private final Integer degrees;

        public DirectionKeys(String direction, Integer degrees) {
            this.direction = direction;
            this.degrees = degrees;
        }

        public String getDirection() {
            return direction;
        }

        public Integer getDegrees() {
            return degrees;
        }

        /** Override equals :
         * - same class ?
         * - check members equality
         */
        @Override
        public boolean equals(Object other)
        {
            // The instanceof check rejects null and other types. Both fields are then compared
            // with equals, so the receiver's direction and degrees must be non-null.
            if (!(other instanceof DirectionKeys)) return false;
            final DirectionKeys otherKey = (DirectionKeys) other;
            return this.direction.equals(otherKey.direction)
                    && this.degrees.equals(otherKey.degrees);
        }

        @Override
        public int hashCode() {
            // Combines the two hashes as 31*(31+h(direction)) + h(degrees), treating null as 0;
            // with degrees 30 this adds 30, since Integer.hashCode returns the value itself.
            return 31 * (31 + ((this.direction == null) ? 0 : this.direction.hashCode()))
                    + ((this.degrees == null) ? 0 : this.degrees.hashCode());
        }
    }

    /**
     * Map key for valuesMap, equal when both height and DirectionKeys are equal. Heights compare
     * through Double.equals, so 0.0 and -0.0 are different keys and NaN matches NaN.
     */
    public static final class ConfigKey implements Serializable {
        private final Double height;
        private final DirectionKeys directionAndDegrees;

        public ConfigKey(Double height, DirectionKeys directionAndDegrees) {
            this.height = height;
            this.directionAndDegrees = directionAndDegrees;
        }

        /**
         * Convenience form that builds the DirectionKeys itself; the result equals a key made with
         * the other constructor from equal parts.
         */
        public ConfigKey(Double height, String direction, Integer degrees) {
            this.height = height;
            this.directionAndDegrees = new DirectionKeys(direction, degrees);
        }

        /** Override equals :
         * - same class ?
         * - check members equality
         */
        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof ConfigKey)) return false;
            final ConfigKey otherKey = (ConfigKey) other;
            return this.height.equals(otherKey.height)
                    && this.directionAndDegrees.equals(otherKey.directionAndDegrees);
        }

        @Override
        public int hashCode() {
            // Uses the same 31-based scheme as DirectionKeys.hashCode, with null parts counted as
            // 0.
            return 31 * (31 + ((this.height == null) ? 0 : this.height.hashCode()))
                    + ((this.directionAndDegrees == null) ? 0 : this.directionAndDegrees.hashCode());
        }
    }


    /**
     * Per-configuration results: hit percentage, hit counts split by first and second try, misses,
     * and averages for each outcome. Values are stored as given, with no check that the counts add
     * up.
     */
    public static class ConfigStats implements Serializable {
        int hitPercentage;
        int targetsHit;
        int firstTryHit;
        int secondTryHit;
        int missed;
        double firstTryAvgForFirstTry;
        double firstTryAvgForSecondTry;
        double secondTryAvgForSecondTry;
        double firstTryAvgForMissed;
        double secondTryAvgForMissed;

        public ConfigStats(int hitPercentage, int targetsHit, int firstTryHit, int secondTryHit, int missed, double firstTryAvgForFirstTry, double firstTryAvgForSecondTry, double secondTryAvgForSecondTry, double firstTryAvgForMissed, double secondTryAvgForMissed) {
            this.hitPercentage = hitPercentage;
            this.targetsHit = targetsHit;
            this.firstTryHit = firstTryHit;
            this.secondTryHit = secondTryHit;
            this.missed = missed;
            this.firstTryAvgForFirstTry = firstTryAvgForFirstTry;
            this.firstTryAvgForSecondTry = firstTryAvgForSecondTry;
            this.secondTryAvgForSecondTry = secondTryAvgForSecondTry;
            this.firstTryAvgForMissed = firstTryAvgForMissed;
            this.secondTryAvgForMissed = secondTryAvgForMissed;
        }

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
    }



}
