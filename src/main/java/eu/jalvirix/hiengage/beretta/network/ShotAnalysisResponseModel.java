/*
 * Models a shot analysis response: a specialty id and name, plus a PlateAnalysis. The
 * PlateAnalysis holds plate counts, realization figures, historical and daily series from
 * ActivityResponseModel, and heat map entries keyed by schema and platform. Nearly every getter
 * replaces a missing value with 0, an empty string, an empty list or an empty PlateAnalysis, so
 * callers can chain calls without null checks.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.ArrayList;

public class ShotAnalysisResponseModel {
    String error;
    Response response;

    public ShotAnalysisResponseModel.Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public Boolean cached = false;

    public static class Response {
        Integer specialty_id;
        String specialty_name;
        PlateAnalysis plate_analysis;

        public Integer getSpecialty_id() {
            return specialty_id != null ? specialty_id : 0;
        }

        public String getSpecialty_name() {
            return specialty_name == null ? "" : specialty_name;
        }

        public PlateAnalysis getPlate_analysis() {
            // Returns a new empty PlateAnalysis when the field is absent. All of that object's
            // getters then yield 0 or empty lists, and the instance is not stored.
            return plate_analysis == null ? new PlateAnalysis() : plate_analysis;
        }
    }

    public static class PlateAnalysis {
        Integer totPlates, configPlates, filterPlates, realizationRate, realization, missed;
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

        public ArrayList<ActivityResponseModel.RealizationRateHistorical> getRealizationRateHistorical() {
            // Empty lists returned for missing fields are new on each call, so edits to them are
            // not kept.
            return realizationRateHistorical == null ? new ArrayList<>() : realizationRateHistorical;
        }

        public ArrayList<ActivityResponseModel.DailyStats> getDailyStats() {
            return dailyStats == null ? new ArrayList<>() : dailyStats;
        }

        public ArrayList<HeatMapEntry> getMap() {
            return map == null ? new ArrayList<>() : map;
        }
    }

    public static class HeatMapEntry {
        Integer schema, platform, realization;

        public Integer getSchema() {
            return schema != null ? schema : 0;
        }

        public Integer getPlatform() {
            return platform != null ? platform : 0;
        }

        public Integer getRealization() {
            // Unlike schema and platform, passes null through when the value is missing, so
            // callers must check before unboxing.
            return realization;
        }
    }
}
