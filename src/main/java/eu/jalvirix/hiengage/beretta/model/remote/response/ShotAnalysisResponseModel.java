/*
 * Models the server's plate analysis for one specialty. A Response carries the specialty id and
 * name plus a PlateAnalysis of plate counts, rates, historical realization rates, daily stats and
 * heat-map entries. Most getters replace a missing value with 0, an empty string, an empty list or
 * an empty PlateAnalysis. Callers can therefore chain calls such as getPlate_analysis().getMap()
 * without null checks.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.ArrayList;

public class ShotAnalysisResponseModel extends GenericCachedResponseModel {
    Response response;

    /**
     * This getter has no fallback and returns null when the reply has no response.
     */
    public Response getResponse() {
        return response;
    }

    /**
     * This class is used to create a map entry server response.
     */
    public static class HeatMapEntry {
        Integer schema;
        Integer platform;
        Integer realization;

        public Integer getSchema() {
            return schema != null ? schema : 0;
        }

        public Integer getPlatform() {
            return platform != null ? platform : 0;
        }

        /**
         * Unlike schema and platform, realization has no default and may be null, so check it
         * before unboxing.
         */
        public Integer getRealization() {
            return realization;
        }
    }

    /**
     * This class is used to create an plate analysis server response.
     */
    public static class PlateAnalysis {
        Integer totPlates;
        Integer configPlates;
        Integer filterPlates;
        Integer realizationRate;
        Integer realization;
        Integer missed;
        ArrayList<ActivityResponseModel.RealizationRateHistorical> realizationRateHistorical;
        ArrayList<ActivityResponseModel.DailyStats> dailyStats;
        ArrayList<HeatMapEntry> map;

        public Integer getTotPlates() {
            return totPlates != null ? totPlates : 0;
        }

        public Integer getConfigPlates() {
            return configPlates != null ? configPlates : 0;
        }

        public Integer getFilterPlates() {
            return filterPlates != null ? filterPlates : 0;
        }

        public Integer getRealizationRate() {
            return realizationRate != null ? realizationRate : 0;
        }

        public Integer getRealization() {
            return realization != null ? realization : 0;
        }

        public Integer getMissed() {
            return missed != null ? missed : 0;
        }

        /**
         * Fallback lists are new on each call and are not kept, so adding to them has no effect on
         * this object.
         */
        public ArrayList<ActivityResponseModel.RealizationRateHistorical> getRealizationRateHistorical() {
            return realizationRateHistorical != null ? realizationRateHistorical : new ArrayList<>();
        }

        public ArrayList<ActivityResponseModel.DailyStats> getDailyStats() {
            return dailyStats != null ? dailyStats : new ArrayList<>();
        }

        public ArrayList<HeatMapEntry> getMap() {
            return map != null ? map : new ArrayList<>();
        }
    }

    /**
     * This class is used to create an response server response.
     */
    public static class Response {
        Integer specialty_id;
        String specialty_name;
        PlateAnalysis plate_analysis;

        public Integer getSpecialty_id() {
            return specialty_id != null ? specialty_id : 0;
        }

        public String getSpecialty_name() {
            return specialty_name != null ? specialty_name : "";
        }

        /**
         * A missing plate_analysis yields a new PlateAnalysis on each call, whose getters then
         * give 0 and empty lists; it is not stored.
         */
        public PlateAnalysis getPlate_analysis() {
            return plate_analysis != null ? plate_analysis : new PlateAnalysis();
        }
    }
}
