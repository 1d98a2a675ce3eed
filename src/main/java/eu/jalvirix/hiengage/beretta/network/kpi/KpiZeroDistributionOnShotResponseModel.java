/*
 * Holds the lost-target distribution over shot attempts for a current and a previous period, each
 * with a date range and a total lost count.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

import java.util.List;

public class KpiZeroDistributionOnShotResponseModel {
    String error;
    KpiZeroDistributionOnShotResponseModel.Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public KpiZeroDistributionOnShotResponseModel.Response getResponse() {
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
                 * Each entry pairs a shot number with its lost percentage; either may be null.
                 */
                public List<KpiAttemptResponseModel> attempts;
                public Integer lost_number;
            }
        }
    }
}
