/*
 * Converts a performance-assistant specialty response into either a trap configuration (a stats
 * map, a colour grid and row and column totals) or a skeet configuration (two ordered maps of
 * per-mode pull configurations). For trap, the static height and direction/degree lists on
 * TrapPASpecialtyConfig are set first, because every later row or column lookup calls indexOf on
 * those shared lists. The grid and the totals are therefore laid out along whatever axes the most
 * recent createTrap call installed. For skeet, the response maps are copied in iteration order
 * into LinkedHashMaps of inner-class instances bound to the new config object.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import android.graphics.Color;

import eu.jalvirix.hiengage.beretta.model.data.SkeetPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.model.data.TrapPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.model.remote.response.PASpecialtyConfigResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyConfigFactory {

    /**
     * Returns null for a null response; otherwise the static axes must be set before valuesInit,
     * columnTotal and rowTotal run, since those resolve indexes against them.
     */
    public static TrapPASpecialtyConfig createTrap(PASpecialtyConfigResponseModel.SpecialtyResponseModel rp) {
        if (rp == null)
            return null;
        TrapPASpecialtyConfig p = new TrapPASpecialtyConfig();
        PASpecialtyConfigResponseModel.Stats stats = rp.getStats();
        TrapPASpecialtyConfig.setHeights(rp.getConfigurationDefaultValues().getHeights());
        TrapPASpecialtyConfig.setDirectionAndDegrees(initDirectionsAndDegrees(rp.getConfigurationDefaultValues().getDirectionAndDegrees()));
        valuesInit(p, stats.getStatsByConfiguration());
        p.setColTot(columnTotal(stats.getHeightConfigurations()));
        p.setRowTot(rowTotal(stats.getDirectionAndDegreeConfigurations()));
        p.setTot(stats.getTotalShots());
        return p;
    }

    /**
     * Keeps the response order, and that order fixes the row index. For example, for
     * [(L,0),(R,15)] the key (R,15) maps to row 1 when looked up through DirectionKeys.equals.
     */
    private static List<TrapPASpecialtyConfig.DirectionKeys> initDirectionsAndDegrees(List<PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration> directionAndDegrees) {
        List<TrapPASpecialtyConfig.DirectionKeys> directionKeysList = new ArrayList<>();
        for (PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration direction : directionAndDegrees) {
            directionKeysList.add(new TrapPASpecialtyConfig.DirectionKeys(direction.getDirection(), direction.getDegrees()));
        }
        return directionKeysList;
    }

    // fills the stats map and the color grid (rows: direction/degree, columns: height)
    private static void valuesInit(TrapPASpecialtyConfig p, List<PASpecialtyConfigResponseModel.StatsByConfiguration> arr) {
        // Duplicate keys are possible, and HashMap.put keeps the last stats for a given key.
        HashMap<TrapPASpecialtyConfig.ConfigKey, TrapPASpecialtyConfig.ConfigStats> valuesMap = new HashMap<>();
        // Cells that no entry fills keep the int default 0, which is Color.TRANSPARENT on Android.
        int[][] colors = new int[TrapPASpecialtyConfig.NUM_OF_DEGREES][TrapPASpecialtyConfig.NUM_OF_HEIGHTS];
       for (PASpecialtyConfigResponseModel.StatsByConfiguration entry : arr) {
            PASpecialtyConfigResponseModel.ConfigurationInfo config = entry.getConfigurationInfo();
            PASpecialtyConfigResponseModel.StatsConfigurationStats statistics = entry.getStats();

            // An entry lacking configuration or stats adds no map entry and leaves its grid cell
            // at 0.
            if(config == null || statistics == null) {
                continue;
            }
            valuesMap.put(new TrapPASpecialtyConfig.ConfigKey(config.getHeight(), config.getDirection(),  config.getDegrees()),
                    new TrapPASpecialtyConfig.ConfigStats(
                            statistics.getHitPercentage(),
                            statistics.getTargetsHit(),
                            statistics.getFirstTryHit(),
                            statistics.getSecondTryHit(),
                            statistics.getMissed(),
                            statistics.getFirstTryAvgForFirstTry(),
                            statistics.getFirstTryAvgForSecondTry(),
                            statistics.getSecondTryAvgForSecondTry(),
                            statistics.getFirstTryAvgForMissed(),
                            statistics.getSecondTryAvgForMissed()));
            // An entry whose direction/degree pair or height is absent from the static axes gets
            // index -1, and the array write then throws ArrayIndexOutOfBoundsException.
            int row = getIndexFromDegree(new TrapPASpecialtyConfig.DirectionKeys(config.getDirection(), config.getDegrees()));
            int col = getIndexFromHeight(config.getHeight());
            // Zero targets hit gives gray whatever the percentage. Otherwise the checks run from
            // lowest to highest, so a percentage below RED_THRESHOLD is red even if it is also
            // below YELLOW_THRESHOLD; below YELLOW_THRESHOLD is yellow, and anything else is
            // green.
            if (statistics.getTargetsHit() == 0) {
                colors[row][col] = Color.GRAY;
            }
            else if (statistics.getHitPercentage() < TrapPASpecialtyConfig.RED_THRESHOLD) {
                colors[row][col] = Color.RED;
            }
            else if (statistics.getHitPercentage() < TrapPASpecialtyConfig.YELLOW_THRESHOLD) {
                colors[row][col] = Color.YELLOW;
            }
            else colors[row][col] = Color.GREEN;
        }
        p.setValuesMap(valuesMap);
        p.setColors(colors);
    }

    /**
     * Places each height's targetsTotal at that height's column index. Heights missing from the
     * response stay 0, and if a height appears twice the last value wins.
     */
    private static int[] columnTotal(List<PASpecialtyConfigResponseModel.HeightConfiguration> arr) {
        int[] res = new int[TrapPASpecialtyConfig.NUM_OF_HEIGHTS];
        for(int j=0;j< TrapPASpecialtyConfig.NUM_OF_HEIGHTS;j++) {
            res[j]=0;
        }
        for (PASpecialtyConfigResponseModel.HeightConfiguration entry : arr) {
            res[getIndexFromHeight(entry.getHeight())] = entry.getTargetsTotal();
        }
        return res;
    }

    /**
     * Same scheme as columnTotal, indexed by the position of the direction/degree pair in the
     * static list.
     */
    private static int[] rowTotal(List<PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration> arr) {
        int[] res = new int[TrapPASpecialtyConfig.NUM_OF_DEGREES];
        for(int j=0;j< TrapPASpecialtyConfig.NUM_OF_DEGREES;j++) {
            res[j]=0;
        }
        for (PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration entry :arr) {
            res[getIndexFromDegree(new TrapPASpecialtyConfig.DirectionKeys(entry.getDirection(),entry.getDegrees()))] = entry.getTargetsTotal();
        }
        return res;
    }

    /**
     * Returns -1 when the pair is not in the static list.
     */
    private static int getIndexFromDegree(TrapPASpecialtyConfig.DirectionKeys directionKeys) {
        return TrapPASpecialtyConfig.getDirectionAndDegrees().indexOf(directionKeys);
    }

    /**
     * The primitive height is boxed to Double, and indexOf uses Double.equals, so only an exact
     * value matches: 2.0 matches 2.0 but not 2.0000001.
     */
    private static int getIndexFromHeight(double height) {
        return TrapPASpecialtyConfig.getHeights().indexOf(height);
    }

    /**
     * Null gives null. The default and finals maps are built independently from their own response
     * maps, and both are attached to the same config instance.
     */
    public static SkeetPASpecialtyConfig createSkeet(PASpecialtyConfigResponseModel.SpecialtyResponseModel rp) {
        if(rp == null) {
            return null;
        }
        SkeetPASpecialtyConfig skeetSpecialtyConfigModel = new SkeetPASpecialtyConfig();
        skeetSpecialtyConfigModel.setDefaultConfig(initConfigsMap(skeetSpecialtyConfigModel, rp.getModeDefaultValues()));
        skeetSpecialtyConfigModel.setFinalsConfig(initConfigsMap(skeetSpecialtyConfigModel, rp.getModeFinalsDefaultValues()));
        return skeetSpecialtyConfigModel;
    }

    /**
     * LinkedHashMap preserves the response's mode-key order. A null map throws
     * NullPointerException from entrySet.
     */
    private static Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> initConfigsMap(SkeetPASpecialtyConfig config, Map<String, PASpecialtyConfigResponseModel.ConfigMode> modeResponse) {
        Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> skeetConfigModel = new LinkedHashMap<>();
        for(Map.Entry<String, PASpecialtyConfigResponseModel.ConfigMode> m:modeResponse.entrySet()) {
            skeetConfigModel.put(m.getKey(), initPullConfigMap(config, m.getValue()));
        }
        return skeetConfigModel;
    }

    /**
     * Null pull configurations are dropped rather than stored. Each model is created with
     * config.new, so it is an inner instance of the config that owns it.
     */
    private static SkeetPASpecialtyConfig.SkeetPAConfigModel initPullConfigMap(SkeetPASpecialtyConfig config, PASpecialtyConfigResponseModel.ConfigMode configMapModel) {
        Map<String, SkeetPASpecialtyConfig.SkeetPullConfigurationModel> pullConfigs = new LinkedHashMap<>();
        for(Map.Entry<String, PASpecialtyConfigResponseModel.PullConfiguration> configMode: configMapModel.getConfigurations().entrySet())
            if(configMode.getValue() != null) {
                pullConfigs.put(configMode.getKey(), config.new SkeetPullConfigurationModel(configMode.getValue().getConfiguration(), configMode.getValue().getResultSummary()));
            }
        return config.new SkeetPAConfigModel(pullConfigs);
    }
}
