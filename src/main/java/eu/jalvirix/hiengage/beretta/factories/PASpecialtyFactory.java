/*
 * Builds the skeet performance-assistant model from its response. Scalar totals and rates go into
 * the constructor. Historical realization rates, daily stats, undefined scores, best scores and
 * top missed targets are then converted and set, the last two for both regular and finals. Nested
 * models are inner classes created through the new SkeetPASpecialty instance, so they belong to
 * it.
 */
package eu.jalvirix.hiengage.beretta.factories;

import eu.jalvirix.hiengage.beretta.models.DailyStatsModel;
import eu.jalvirix.hiengage.beretta.models.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.models.RealizationRateHistoricalModel;
import eu.jalvirix.hiengage.beretta.models.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.network.BestScoreResponseModel;
import eu.jalvirix.hiengage.beretta.network.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.network.PullConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.network.TopMissedResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyFactory {


    /**
     * Returns null for a null model, and otherwise yields a SkeetPASpecialty.
     */
    public static PASpecialtyModel create(PerformanceAssistantResponseModel model) {
        if (model == null) {
            return null;
        }

        return createSkeet(model);
    }

    // skeet
    public static SkeetPASpecialty createSkeet(PerformanceAssistantResponseModel model) {
        if (model == null) {
            return null;
        }

        // The eight scalar fields are passed positionally, so their order must match the
        // constructor.
        SkeetPASpecialty skeetPASpecialty = new SkeetPASpecialty(model.getTotPlates(),
                model.getFilterPlates(),
                model.getCategory(),
                model.getCategoryRate(),
                model.getShootingDataRate(),
                model.getRealizationRate(),
                model.getRealization(),
                model.getMissed()
        );

        skeetPASpecialty.setRealizationRateHistorical(
                createRealizationRateHistorical(model.getRealizationRateHistorical()));

        skeetPASpecialty.setDailyStats(
                createDailyStatsList(model.getDailyStats())
        );

        // Undefined scores stay unset when the response lacks them.
        if (model.getUndefinedScores() != null) {
            skeetPASpecialty.setUndefinedScores(
                    skeetPASpecialty.new BestScoreModel(
                            model.getUndefinedScores().getTotal(),
                            model.getUndefinedScores().getPlates(),
                            model.getUndefinedScores().getPercent()
                    )
            );
        }

        // Regular and finals best scores go through the same converter, as do the two top-missed
        // lists below.
        skeetPASpecialty.setBestScores(
                initBestScoresList(skeetPASpecialty, model.getBestScores())
        );

        skeetPASpecialty.setBestScoresFinals(
                initBestScoresList(skeetPASpecialty, model.getBestFinalScores()));

        skeetPASpecialty.setTopMissed(
                initTopMissedList(skeetPASpecialty, model.getTopMissed())
        );

        skeetPASpecialty.setTopMissedFinals(
                initTopMissedList(skeetPASpecialty, model.getTopMissedFinals())
        );

        return skeetPASpecialty;
    }

    /**
     * Iterates the list directly, so it must be non-null, and an empty list yields an empty
     * result. Each item keeps its day and rate, in input order.
     */
    public static List<RealizationRateHistoricalModel> createRealizationRateHistorical(List<ActivityResponseModel.RealizationRateHistorical> realizationRateHistoricalList) {
        List<RealizationRateHistoricalModel> localRRHModelList = new ArrayList<>();

        for (ActivityResponseModel.RealizationRateHistorical realizationRateHistorical : realizationRateHistoricalList) {
            RealizationRateHistoricalModel localRRHModel = new RealizationRateHistoricalModel(realizationRateHistorical.getDay(), realizationRateHistorical.getRealizationRate());
            localRRHModelList.add(localRRHModel);
        }

        return localRRHModelList;
    }

    /**
     * Follows the same contract as createRealizationRateHistorical: a non-null list in, one
     * DailyStatsModel per day out, in order. The ten values are passed positionally.
     */
    public static List<DailyStatsModel> createDailyStatsList(List<ActivityResponseModel.DailyStats> dailyStatsList) {
        List<DailyStatsModel> localDailyStatsModelList = new ArrayList<>();

        for (ActivityResponseModel.DailyStats dailyStats : dailyStatsList) {
            DailyStatsModel dailyStatsModel = new DailyStatsModel(dailyStats.getDay(),
                    dailyStats.getSession_hit_avg(),
                    dailyStats.getAvg_plates(),
                    dailyStats.getDaily_plates(),
                    dailyStats.getDaily_first_hit(),
                    dailyStats.getDaily_second_hit(),
                    dailyStats.getDaily_missed(),
                    dailyStats.getFirst_hit_percentage(),
                    dailyStats.getSecond_hit_percentage(),
                    dailyStats.getMissed_percentage());


            localDailyStatsModelList.add(dailyStatsModel);
        }
        return localDailyStatsModelList;
    }

    /**
     * A null list gives an empty map. Each score's pull configurations are converted under their
     * original keys. The score itself is keyed by String.valueOf of its platform, so platform 3
     * becomes "3", and a later score for the same platform replaces the earlier one.
     */
    private static Map<String, SkeetPASpecialty.SkeetBestScore> initBestScoresList(SkeetPASpecialty skeetPASpecialty,
                                                                                   List<BestScoreResponseModel> bestScores)
    {
        Map<String, SkeetPASpecialty.SkeetBestScore> bestScoreMap = new HashMap<>();
        if (bestScores != null) {
            for (BestScoreResponseModel bestScoreResponseModel : bestScores) {
                Map<String, SkeetPASpecialty.PullConfigModel> pullConfMap = new HashMap<>();
                // getPullConf must be non-null for each score.
                for(Map.Entry<String, PullConfigurationResponseModel> entry : bestScoreResponseModel.getPullConf().entrySet()) {
                    PullConfigurationResponseModel pullConf = entry.getValue();
                    SkeetPASpecialty.PullConfigModel pullConfigModel = skeetPASpecialty.new PullConfigModel(
                            pullConf.getCounter(),
                            pullConf.getPercentage(),
                            pullConf.getType(),
                            pullConf.getPullConfiguration(),
                            pullConf.getResultSummary()
                    );
                    pullConfMap.put(entry.getKey(), pullConfigModel);
                }
                SkeetPASpecialty.SkeetBestScore bestScore = skeetPASpecialty.new SkeetBestScore(bestScoreResponseModel.getTotal(),
                        bestScoreResponseModel.getPlates(),
                        bestScoreResponseModel.getPercent(),
                        bestScoreResponseModel.getPlatform(),
                        pullConfMap);
                bestScoreMap.put(String.valueOf(bestScore.getPlatform()), bestScore);
            }
        }
        return bestScoreMap;
    }

    /**
     * A null list gives an empty list. Otherwise entries keep their order, and duplicates are
     * kept.
     */
    private static List<SkeetPASpecialty.SkeetTopMissed> initTopMissedList(SkeetPASpecialty skeetPASpecialty,
                                                                           List<TopMissedResponseModel> topMissed)
    {
        List<SkeetPASpecialty.SkeetTopMissed> localSkeetTopMissedList = new ArrayList<>();
        if (topMissed != null) {
            for (TopMissedResponseModel obj : topMissed) {
                SkeetPASpecialty.SkeetTopMissed newTopMissed = skeetPASpecialty.new SkeetTopMissed(
                        obj.getCount(),
                        obj.getType(),
                        obj.getPlatform(),
                        obj.getConfiguration(),
                        obj.getResultSummary()
                );

                localSkeetTopMissedList.add(newTopMissed);
            }
        }
        return localSkeetTopMissedList;
    }
}
