/*
 * Holds the trap analysis grid. Class-wide lists of heights and of direction/degree pairs define
 * the axes, and each instance maps (height, direction/degrees) keys to hit statistics, alongside a
 * color matrix and row, column and grand totals. The axis lists and their sizes are static, so
 * every instance shares them. NUM_OF_HEIGHTS and NUM_OF_DEGREES match the lists only when set
 * through setHeights and setDirectionAndDegrees. Instance setters store arrays and maps by
 * reference and getters return them unchanged, so edits made through either side alter this
 * object.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrapPASpecialtyConfig {

    /**
     * Percentage thresholds for cell coloring: below RED_THRESHOLD red, below YELLOW_THRESHOLD
     * yellow. PASpecialtyConfigFactory does the comparison.
     */
    public static final int RED_THRESHOLD = 75;
    public static final int YELLOW_THRESHOLD = 88;

    /**
     * Starts at 0 to match the empty default list; it is a plain public static int, so writing it
     * directly can leave it out of step with heights.
     */
    public static int NUM_OF_HEIGHTS;
    public static int NUM_OF_DEGREES;
    /**
     * The setter stores the caller's list itself, so adding or removing entries later through that
     * list leaves NUM_OF_HEIGHTS at the old size.
     */
    private static List<Double> heights = new ArrayList<>();
    private static List<DirectionKeys> directionAndDegrees = new ArrayList<>();

    /**
     * Null until setValuesMap runs; a lookup needs a ConfigKey equal in height, direction and
     * degrees to the stored key.
     */
    private HashMap<ConfigKey, ConfigStats> valuesMap;

    /**
     * Stored as given; this class neither sizes nor fills the matrix.
     */
    private int[][] colors;

    private int[] colTot;

    private int[] rowTot;

    private int tot;

    public static List<Double> getHeights() {
        return heights;
    }

    /**
     * Passing null throws NullPointerException at heights.size(), after the field has already been
     * replaced with null.
     */
    public static void setHeights(List<Double> heights) {
        TrapPASpecialtyConfig.heights = heights;
        NUM_OF_HEIGHTS = heights.size();
    }

    public static List<DirectionKeys> getDirectionAndDegrees() {
        return directionAndDegrees;
    }

    /**
     * Same rule as setHeights: the list is stored by reference, and NUM_OF_DEGREES takes its size
     * at this moment.
     */
    public static void setDirectionAndDegrees(
        List<DirectionKeys> directionAndDegrees) {
        TrapPASpecialtyConfig.directionAndDegrees = directionAndDegrees;
        TrapPASpecialtyConfig.NUM_OF_DEGREES = directionAndDegrees.size();
    }

    public HashMap<ConfigKey, ConfigStats> getValuesMap() {
        return valuesMap;
    }

    public void setValuesMap(HashMap<ConfigKey, ConfigStats> valuesMap) {
        this.valuesMap = valuesMap;
    }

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


    /**
     * Map key that pairs a height with a DirectionKeys; both fields are final, so a key's hash
     * cannot change while it sits in a map. Equality uses Double.equals, which compares exact
     * values, so a height computed as 1.4999999 will not find an entry stored under 1.5.
     */
    public static final class ConfigKey implements Serializable {
        private final Double height;
        private final DirectionKeys directionAndDegrees;

        public ConfigKey(Double height, DirectionKeys directionAndDegrees) {
            this.height = height;
            this.directionAndDegrees = directionAndDegrees;
        }

        /**
         * Builds the DirectionKeys itself, so a key made this way equals one made from an existing
         * DirectionKeys with the same direction and degrees.
         */
        public ConfigKey(Double height, String direction, Integer degrees) {
            this.height = height;
            this.directionAndDegrees = new DirectionKeys(direction, degrees);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ConfigKey))
                return false;
            ConfigKey ch = (ConfigKey) o;

            return this.height.equals(ch.height) && this.directionAndDegrees
                .equals(ch.directionAndDegrees);
        }

        /**
         * Mixes the two field hashes with the factor 31 and maps null fields to 0; with both
         * fields null, the result is 31 * 31 = 961.
         */
        @Override
        public int hashCode() {
            int code = 31 + (height == null ? 0 : height.hashCode());
            return code * 31 + (directionAndDegrees != null ?
                directionAndDegrees.hashCode() : 0);

        }

    }

    /**
     * Equality is exact: direction uses case-sensitive String.equals, so "L" and "l" differ, and
     * degrees use Integer.equals, which compares values rather than boxed identity.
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

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof DirectionKeys))
                return false;
            DirectionKeys ch = (DirectionKeys) o;

            return this.direction.equals(ch.direction) && this.degrees
                    .equals(ch.degrees);
        }

        /**
         * With direction null and degrees 10, code is 31 and the result is 31 * 31 + 10 = 971,
         * since Integer.hashCode(10) is 10.
         */
        @Override
        public int hashCode() {
            int code = 31 + (direction == null ? 0 : direction.hashCode());
            return code * 31 + (degrees != null ? degrees.hashCode() : 0);

        }

    }

    /**
     * HitPercentage - Percentuale di centro
     * TargetsHit - Piatti fatti al target
     * FirstTryHit - Piatti fatti al primo tentativo
     * SecondTryHit - Piatti fatti al secondo tentativo
     * Missed - Piatti mancati
     * FirstTryAvgForFirstTry - Angolo medio coperto dal primo colpo nei colpi andati al
     * target con il primo tentativo
     * FirstTryAvgForSecondTry - Angolo medio coperto dal primo colpo nei colpi andati al
     * target con il secondo tentativo
     * SecondTryAvgForSecondTry - Angolo medio coperto dal secondo colpo nei colpi andati al
     * target con il secondo tentativo
     * FirstTryAvgForMissed - Angolo medio coperto dal primo colpo nei colpi persi
     * SecondTryAvgForMissed - Angolo medio coperto dal secondo colpo nei colpi persi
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

        /**
         * Takes five ints and then five doubles, in the order of the field list. Two swapped
         * arguments of the same type still compile, so callers must follow this order. Values are
         * stored as given, with no cross-check between them.
         */
        public ConfigStats(int hitPercentage, int targetsHit, int firstTryHit,
            int secondTryHit, int missed, double firstTryAvgForFirstTry,
            double firstTryAvgForSecondTry, double secondTryAvgForSecondTry,
            double firstTryAvgForMissed, double secondTryAvgForMissed) {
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
