/*
 * Holds overall KPI figures for a current and a previous period, each with a date range and its
 * counts, percentages and average.
 */
package eu.jalvirix.hiengage.beretta.network.kpi;

public class KpiOverallPerformanceResponseModel {
    String error;
    KpiOverallPerformanceResponseModel.Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public KpiOverallPerformanceResponseModel.Response getResponse() {
        return response;
    }

    /**
     * Response and the classes nested in it are inner, not static, so creating one needs an
     * instance of its enclosing class.
     */
    public class Response{
        public KpiPeriod current;
        public KpiPeriod previous;

        public class KpiPeriod {
            public KpiDateRange date_range;
            public KpiPeriod2 kpi_data;

            public class KpiPeriod2{
                /**
                 * Counts are Integer and rates Float, so a value missing from the data stays null
                 * rather than zero.
                 */
                public Integer hit_number;
                public Float hit_percentage;
                public Integer first_hit_number;
                public Integer second_hit_number;
                public Float second_hit_percentage;
                public Integer lost_number;
                public Float lost_percentage;
                public Integer targets_number;
                public Float avg;
                public Integer no_config_number;
            }
        }
    }
}
