/*
 * Holds the lost-target distribution over platforms for a current and a previous period, each with
 * a date range and a total lost count.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

import java.util.List;

public class KpiZeroDistributionOnPlatformResponseModel {
    String error;
    KpiZeroDistributionOnPlatformResponseModel.Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public KpiZeroDistributionOnPlatformResponseModel.Response getResponse() {
        return response;
    }

    public class Response{
        public KpiPeriod current;
        public KpiPeriod previous;

        public class KpiPeriod {
            public KpiDateRange date_range;
            public KpiPeriod2 kpi_data;

            public class KpiPeriod2 {
                /**
                 * Each entry pairs a platform number with its lost percentage; either may be null.
                 */
                public List<KpiRotationResponseModel> platforms;
                public Integer lost_number;
            }
        }
    }

}
