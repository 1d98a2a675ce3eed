/*
 * Carries performance-assistant figures: plate totals, category and rates, historical and daily
 * series, best scores and most-missed lists. Every getter except getUndefinedScores replaces a
 * null field with a neutral value: 0, an empty string or a new empty ArrayList. Callers can
 * therefore read totals and iterate lists without null checks.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAssistantResponseModel {

        /**
         * The counts and rates are boxed Integers, so an absent value is null rather than 0, and
         * the getters below merge the two cases into 0.
         */
        Integer totPlates;
        Integer filterPlates;
        String category;
        Integer categoryRate;
        Integer shootingDataRate;
        Integer realizationRate;
        Integer realization;
        Integer missed;
        List<ActivityResponseModel.RealizationRateHistorical> realizationRateHistorical;
        List<ActivityResponseModel.DailyStats> dailyStats;
        List<BestScoreResponseModel> bestScores;
        List<BestScoreResponseModel> bestFinalScores;
        BestScoreResponseModel undefinedScores;
        List<TopMissedResponseModel> topMissed;
        List<TopMissedResponseModel> topMissedFinals;

        public Integer getTotPlates() {
                return totPlates == null ? 0 : totPlates;
        }

        public Integer getFilterPlates() {
                return filterPlates == null ? 0 : filterPlates;
        }

        public String getCategory() {
                return category == null ? "" : category;
        }

        public Integer getCategoryRate() {
                return categoryRate == null ? 0 : categoryRate;
        }

        public Integer getShootingDataRate() {
                return shootingDataRate == null ? 0 : shootingDataRate;
        }

        public Integer getRealizationRate() {
                return realizationRate == null ? 0 : realizationRate;
        }

        public Integer getRealization() {
                return realization == null ? 0 : realization;
        }

        public Integer getMissed() {
                return missed == null ? 0 : missed;
        }

        /**
         * The fallback list is created fresh on every call and never stored, so adding to it
         * leaves the model unchanged; the same holds for the other list getters.
         */
        public List<ActivityResponseModel.RealizationRateHistorical> getRealizationRateHistorical() {
                return realizationRateHistorical == null ? new ArrayList<ActivityResponseModel.RealizationRateHistorical>() : realizationRateHistorical;
        }

        public List<ActivityResponseModel.DailyStats> getDailyStats() {
                return dailyStats == null ? new ArrayList<ActivityResponseModel.DailyStats>() : dailyStats;
        }

        public List<BestScoreResponseModel> getBestScores() {
                return bestScores == null ? new ArrayList<BestScoreResponseModel>() : bestScores;
        }

        public List<BestScoreResponseModel> getBestFinalScores() {
                return bestFinalScores == null ? new ArrayList<BestScoreResponseModel>() : bestFinalScores;
        }

        /**
         * This is the only getter here with no fallback, so it returns null whenever the field is
         * unset.
         */
        public BestScoreResponseModel getUndefinedScores() {
                return undefinedScores;
        }

        public List<TopMissedResponseModel> getTopMissed() {
                return topMissed == null ? new ArrayList<TopMissedResponseModel>() : topMissed;
        }

        public List<TopMissedResponseModel> getTopMissedFinals() {
                return topMissedFinals == null ? new ArrayList<TopMissedResponseModel>() : topMissedFinals;
        }
}
