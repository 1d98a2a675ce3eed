/*
 * Holds the lost-target distribution over movements for a current and a previous period. Each
 * period has a date range, a total lost count, and a string-keyed map of entries. Each entry gives
 * a direction, degree and height labels, a lost percentage and a configuration count.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

import java.util.Map;

public class KpiZeroDistributionOnMovementsResponseModel {
    String error;
    KpiZeroDistributionOnMovementsResponseModel.Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public KpiZeroDistributionOnMovementsResponseModel.Response getResponse() {
        return response;
    }

    public class Response{
        public KpiPeriod current;
        public KpiPeriod previous;

        public class KpiPeriod{
            public KpiDateRange date_range;
            public KpiPeriod2 kpi_data;

            public class KpiPeriod2{

                /**
                 * Map keys are kept as they arrive; each entry also carries its own direction and
                 * labels.
                 */
                public Map<String, KpiFundamentalsResponseModel> fundamental;
                public Integer lost_number;

                /**
                 * Nested three levels deep as an inner class, so an instance needs enclosing
                 * KpiPeriod2, KpiPeriod and Response objects.
                 */
                public class KpiFundamentalsResponseModel{
                    public String direction;
                    public String degree_label;
                    public String height_label;
                    public Float lost_percentage;
                    public Integer config_count;
                }
            }
        }
    }
}
