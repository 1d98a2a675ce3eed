/*
 * Converts performance-assistant configuration responses into TrapPASpecialtyConfig and
 * SkeetPASpecialtyConfig objects. For trap, the height list and the direction/degree list are
 * stored statically on TrapPASpecialtyConfig and then serve as grid axes. Each statistic goes to
 * the row of its direction/degree pair and the column of its height, both found by indexOf. For
 * skeet, the default and finals mode configurations become ordered maps of inner-class models
 * bound to the new config instance.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.SkeetPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.models.TrapPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.network.PASpecialtyConfigResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyConfigFactory {

    /**
     * Returns null for a null model. The static setHeights and setDirectionAndDegrees calls must
     * come before valuesInit, columnTotal and rowTotal, which look up indices in those lists.
     * Because these lists are static, a later createTrap call replaces them for every user of the
     * class.
     */
    public static TrapPASpecialtyConfig createTrap(PASpecialtyConfigResponseModel.SpecialtyResponseModel model) {
        if (model == null) {
            return null;
        }

        TrapPASpecialtyConfig trapPASpecialtyConfig = new TrapPASpecialtyConfig();
        PASpecialtyConfigResponseModel.Stats stats = model.getStats();

        TrapPASpecialtyConfig.setHeights(model.getConfigurationDefaultValues().getHeights());
        TrapPASpecialtyConfig.setDirectionAndDegrees(
                initDirectionsAndDegrees(model.getConfigurationDefaultValues().getDirectionAndDegrees()));

        // Per-configuration stats fill the value map and the color grid. The column, row and
        // overall totals come from the separate summary lists.
        valuesInit(trapPASpecialtyConfig, stats.getStatsByConfiguration());
        trapPASpecialtyConfig.setColTot(columnTotal(stats.getHeightConfigurations()));
        trapPASpecialtyConfig.setRowTot(rowTotal(stats.getDirectionAndDegreeConfigurations()));
        trapPASpecialtyConfig.setTot(stats.getTotalShots());

        return trapPASpecialtyConfig;
    }

    /**
     * Keeps the response order, which fixes the row index of each direction/degree pair.
     */
    private static List<TrapPASpecialtyConfig.DirectionKeys> initDirectionsAndDegrees(
            List<PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration> directionAndDegrees ) {
        List<TrapPASpecialtyConfig.DirectionKeys> directionKeys = new ArrayList<>();
        for (PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration dD : directionAndDegrees) {
            directionKeys.add(new TrapPASpecialtyConfig.DirectionKeys(dD.getDirection(), dD.getDegrees()));
        }
        return directionKeys;
    }

    /**
     * Fills a map from height/direction/degrees key to its stats, plus a colors grid indexed
     * [degree row][height column]. Entries lacking configuration info or stats are skipped. A
     * repeated key overwrites the earlier value and color. Each pair and height must be present in
     * the static lists, because indexOf returns -1 otherwise.
     */
    private static void valuesInit(TrapPASpecialtyConfig trapPASpecialtyConfig, List<PASpecialtyConfigResponseModel.StatsByConfiguration> config) {
        Map<TrapPASpecialtyConfig.ConfigKey, TrapPASpecialtyConfig.ConfigStats> valuesMap = new HashMap<>();
        int[][] colors = new int[TrapPASpecialtyConfig.NUM_OF_DEGREES][TrapPASpecialtyConfig.NUM_OF_HEIGHTS];

        for (PASpecialtyConfigResponseModel.StatsByConfiguration statByConf : config) {
            PASpecialtyConfigResponseModel.ConfigurationInfo confInfo = statByConf.getConfigurationInfo();
            PASpecialtyConfigResponseModel.StatsConfigurationStats stats = statByConf.getStats();

            if (confInfo != null && stats != null) {
                TrapPASpecialtyConfig.ConfigKey key = new TrapPASpecialtyConfig.ConfigKey(confInfo.getHeight(), confInfo.getDirection(), confInfo.getDegrees());

                TrapPASpecialtyConfig.ConfigStats value = new TrapPASpecialtyConfig.ConfigStats(
                        stats.getHitPercentage(),
                        stats.getTargetsHit(),
                        stats.getFirstTryHit(),
                        stats.getSecondTryHit(),
                        stats.getMissed(),
                        stats.getFirstTryAvgForFirstTry(),
                        stats.getFirstTryAvgForSecondTry(),
                        stats.getSecondTryAvgForSecondTry(),
                        stats.getFirstTryAvgForMissed(),
                        stats.getSecondTryAvgForMissed()
                );

                valuesMap.put(key, value);

                int indexDegree = getIndexFromDegree(new TrapPASpecialtyConfig.DirectionKeys(confInfo.getDirection(), confInfo.getDegrees()));
                int indexHeight = getIndexFromHeight(confInfo.getHeight());

                // Zero targets hit takes the first color whatever the percentage. Otherwise a
                // percentage below RED_THRESHOLD takes the second, one at or above it but below
                // YELLOW_THRESHOLD takes the third, and any higher one takes the fourth.
                if (stats.getTargetsHit() == 0)         colors[indexDegree][indexHeight] = 0xff888888;
                else if (stats.getHitPercentage() < TrapPASpecialtyConfig.RED_THRESHOLD) colors[indexDegree][indexHeight] = 0xffff0000;
                else if (stats.getHitPercentage() < TrapPASpecialtyConfig.YELLOW_THRESHOLD) colors[indexDegree][indexHeight] = 0xffffff00;
                else                                    colors[indexDegree][indexHeight] = 0xff00ff00;
            }
        }

        trapPASpecialtyConfig.setValuesMap(valuesMap);
        trapPASpecialtyConfig.setColors(colors);
    }

    /**
     * Produces one total per height column. A height repeated in the input keeps its last total,
     * and a height with no entry stays 0.
     */
    private static int[] columnTotal(List<PASpecialtyConfigResponseModel.HeightConfiguration> hConfigs) {
        int[] totals = new int[TrapPASpecialtyConfig.NUM_OF_HEIGHTS];
        for (int i = 0; i < TrapPASpecialtyConfig.NUM_OF_HEIGHTS; i++) {
            totals[i] = 0;
        }

        for (PASpecialtyConfigResponseModel.HeightConfiguration hC : hConfigs) {
            totals[getIndexFromHeight(hC.getHeight())] = hC.getTargetsTotal();
        }

        return totals;
    }

    /**
     * Produces one total per direction/degree row, with the same last-wins and zero-default rules
     * as columnTotal.
     */
    private static int[] rowTotal(List<PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration> dConfigs) {
        int[] totals = new int[TrapPASpecialtyConfig.NUM_OF_DEGREES];
        for (int i = 0; i < TrapPASpecialtyConfig.NUM_OF_DEGREES; i++) {
            totals[i] = 0;
        }

        for (PASpecialtyConfigResponseModel.DirectionAndDegreeConfiguration dC : dConfigs) {
            totals[getIndexFromDegree(new TrapPASpecialtyConfig.DirectionKeys(dC.getDirection(), dC.getDegrees()))] = dC.getTargetsTotal();
        }

        return totals;
    }

    /**
     * indexOf compares with equals, so the match depends on how DirectionKeys defines equality.
     */
    private static int getIndexFromDegree(TrapPASpecialtyConfig.DirectionKeys directionKeys) {
        return TrapPASpecialtyConfig.getDirectionAndDegrees().indexOf(directionKeys);
    }

    /**
     * The double is boxed to Double, so only a height equal to a stored value under Double.equals
     * matches.
     */
    private static int getIndexFromHeight(double height) {
        return TrapPASpecialtyConfig.getHeights().indexOf(height);
    }


    // skeet
    public static SkeetPASpecialtyConfig createSkeet(PASpecialtyConfigResponseModel.SpecialtyResponseModel model) {
        // Returns null for a null model. Otherwise the default and finals configurations are built
        // the same way, and both bind their inner models to the same config instance.
        if (model == null){
            return null;
        }

        SkeetPASpecialtyConfig skeetPASpecialtyConfig = new SkeetPASpecialtyConfig();

        skeetPASpecialtyConfig.setDefaultConfig(
                initConfigsMap(skeetPASpecialtyConfig, model.getModeDefaultValues())
        );

        skeetPASpecialtyConfig.setFinalsConfig(
                initConfigsMap(skeetPASpecialtyConfig, model.getModeFinalsDefaultValues())
        );

        return skeetPASpecialtyConfig;
    }

    /**
     * The LinkedHashMap keeps the mode keys in the order the source map yields them.
     */
    private static Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> initConfigsMap(
            SkeetPASpecialtyConfig skeetPASpecialtyConfig, Map<String, PASpecialtyConfigResponseModel.ConfigMode> modeConfigs) {

        Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> map =
                new LinkedHashMap<>(); //mantiene l'ordine dall'array nel json
        for (Map.Entry<String, PASpecialtyConfigResponseModel.ConfigMode> entry : modeConfigs.entrySet()) {
            SkeetPASpecialtyConfig.SkeetPAConfigModel configModel = initPullConfigMap(skeetPASpecialtyConfig, entry.getValue());
            map.put(entry.getKey(), configModel);
        }
        return map;
    }

    /**
     * Null pull configurations are dropped, and the rest keep their source order. The inner
     * classes are created through the outer instance, so each model belongs to
     * skeetPASpecialtyConfig.
     */
    private static SkeetPASpecialtyConfig.SkeetPAConfigModel initPullConfigMap(SkeetPASpecialtyConfig skeetPASpecialtyConfig,
                                                                               PASpecialtyConfigResponseModel.ConfigMode configMode) {
        Map<String, SkeetPASpecialtyConfig.SkeetPullConfigurationModel> pullMap =
                new LinkedHashMap<>(); //mantiene l'ordine dall'array nel json
        for (Map.Entry<String, PASpecialtyConfigResponseModel.PullConfiguration> entry : configMode.getConfigurations().entrySet()) {
            if (entry.getValue() != null) {
                SkeetPASpecialtyConfig.SkeetPullConfigurationModel pullConfigurationModel = skeetPASpecialtyConfig.new SkeetPullConfigurationModel
                        (entry.getValue().getConfiguration(), entry.getValue().getResultSummary());
                pullMap.put(entry.getKey(), pullConfigurationModel);
            }
        }
        return skeetPASpecialtyConfig.new SkeetPAConfigModel(pullMap);
    }

}
