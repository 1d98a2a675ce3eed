/*
 * Maps a performance-assistant response into a SkeetPASpecialty. The scalar totals go into the
 * constructor, and historical realization rates, daily stats, undefined scores, best scores and
 * top-missed lists (regular and finals) are then attached through setters. The nested models are
 * created with skeetPASpecialtyModel.new, so each is an inner instance of the specialty it belongs
 * to. create sends every non-null response down the skeet path.
 */
package eu.jalvirix.hiengage.beretta.model.data.factory;

import eu.jalvirix.hiengage.beretta.model.data.DailyStatsModel;
import eu.jalvirix.hiengage.beretta.model.data.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.model.data.RealizationRateHistoricalModel;
import eu.jalvirix.hiengage.beretta.model.data.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.BestScoreResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PullConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TopMissedResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PASpecialtyFactory {

    /**
     * Every non-null response is built as skeet; there is no other branch.
     */
    public static PASpecialtyModel create(PerformanceAssistantResponseModel rp) {
        return rp == null ? null : createSkeet(rp);
    }

    public static SkeetPASpecialty createSkeet(PerformanceAssistantResponseModel rp) {
        if(rp == null) {
            return null;
        }
        SkeetPASpecialty skeetPASpecialtyModel = new SkeetPASpecialty(
                rp.getTotPlates(),
                rp.getFilterPlates(),
                rp.getCategory(),
                rp.getCategoryRate(),
                rp.getShootingDataRate(),
                rp.getRealizationRate(),
                rp.getRealization(),
                rp.getMissed());

        // These two lists go through helpers with no null guard, so the response must carry both
        // or a NullPointerException is thrown.
        skeetPASpecialtyModel.setRealizationRateHistorical(createRealizationRateHistorical(rp.getRealizationRateHistorical()));
        skeetPASpecialtyModel.setDailyStats(createDailyStatsList(rp.getDailyStats()));

        // Undefined scores are optional and are simply left unset when the response omits them.
        if(rp.getUndefinedScores() != null)
            skeetPASpecialtyModel.setUndefinedScores(skeetPASpecialtyModel.new BestScoreModel(rp.getUndefinedScores().getTotal(), rp.getUndefinedScores().getPlates(), rp.getUndefinedScores().getPercent()));
        // The finals variants reuse the same helpers, so a missing list yields an empty map or
        // list rather than null.
        skeetPASpecialtyModel.setBestScores(initBestScoresList(skeetPASpecialtyModel, rp.getBestScores()));
        skeetPASpecialtyModel.setBestScoresFinals(initBestScoresList(skeetPASpecialtyModel, rp.getBestFinalScores()));
        skeetPASpecialtyModel.setTopMissed(initTopMissedList(skeetPASpecialtyModel, rp.getTopMissed()));
        skeetPASpecialtyModel.setTopMissedFinals(initTopMissedList(skeetPASpecialtyModel, rp.getTopMissedFinals()));

        return skeetPASpecialtyModel;
    }

    /**
     * One model per element, in input order; a null list throws from the for-each.
     */
    public static List<RealizationRateHistoricalModel> createRealizationRateHistorical(List<ActivityResponseModel.RealizationRateHistorical> rMods) {
        List <RealizationRateHistoricalModel> l = new ArrayList<>();

        for(ActivityResponseModel.RealizationRateHistorical mod:rMods)
            l.add(new RealizationRateHistoricalModel(mod.getDay(),mod.getRealizationRate()));
        return l;
    }
    /**
     * Copies the daily fields positionally into DailyStatsModel. A null list throws from the
     * for-each.
     */
    public static List<DailyStatsModel> createDailyStatsList(List<ActivityResponseModel.DailyStats> rMods) {
        List <DailyStatsModel> l = new ArrayList<>();
        for(ActivityResponseModel.DailyStats mod : rMods)
            l.add(new DailyStatsModel(mod.getDay(), mod.getSession_hit_avg(),mod.getAvg_plates(),mod.getDaily_plates(),mod.getDaily_first_hit(),mod.getDaily_second_hit(),mod.getDaily_missed(),mod.getFirst_hit_percentage(),mod.getSecond_hit_percentage(),mod.getMissed_percentage()));

        return l;
    }
    /**
     * Keys are the platform rendered through String.valueOf (for example platform 3 becomes "3"),
     * so a later score for the same platform replaces an earlier one. A null list gives an empty
     * map, but each score's getPullConf() must be non-null.
     */
    private static Map<String, SkeetPASpecialty.SkeetBestScore> initBestScoresList(SkeetPASpecialty p, List<BestScoreResponseModel> l) {
        Map<String, SkeetPASpecialty.SkeetBestScore> mapSkeetBestScores = new HashMap<>();

        if(l != null) {
            for(BestScoreResponseModel bs : l) {
                Map<String, SkeetPASpecialty.PullConfigModel> mapPullConfigModel = new HashMap<>();
                for(Map.Entry<String, PullConfigurationResponseModel> pullConfig: bs.getPullConf().entrySet()) {
                    PullConfigurationResponseModel pullConfigObj = pullConfig.getValue();
                    mapPullConfigModel.put(pullConfig.getKey(), p.new PullConfigModel(pullConfigObj.getCounter(), pullConfigObj.getPercentage(), pullConfigObj.getType(), pullConfigObj.getPullConfiguration(), pullConfigObj.getResultSummary()));
                    }
                SkeetPASpecialty.SkeetBestScore skeetBestScore = p.new SkeetBestScore(bs.getTotal(), bs.getPlates(), bs.getPercent(), bs.getPlatform(), mapPullConfigModel);
                mapSkeetBestScores.put(String.valueOf(skeetBestScore.getPlatform()),skeetBestScore);
            }
        }
        return mapSkeetBestScores;
    }

    /**
     * Preserves response order; a null list yields an empty list.
     */
    private static List<SkeetPASpecialty.SkeetTopMissed> initTopMissedList(SkeetPASpecialty p, List<TopMissedResponseModel> l) {
        List<SkeetPASpecialty.SkeetTopMissed> list= new ArrayList<>();
        if(l != null) {
            for(TopMissedResponseModel tm : l) {
                list.add(p.new SkeetTopMissed(tm.getCount(), tm.getType(),tm.getPlatform(),tm.getConfiguration(), tm.getResultSummary()));
            }
        }
        return list;
    }

}
