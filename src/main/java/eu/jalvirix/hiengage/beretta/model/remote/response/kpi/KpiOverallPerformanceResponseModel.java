/*
 * Models an overall-performance KPI response, as a GenericCachedResponseModel subclass, holding a
 * current and a previous period, each with its date range and counters. To compare the two, read
 * the same field from both periods. Any field missing from the response stays null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

public class KpiOverallPerformanceResponseModel extends GenericCachedResponseModel {
    public KpiOverallPerformanceResponseModel() {

    }

    Response response;

    public Response getResponse() {
        return response;
    }


    public class Response {
        public KpiPeriod current;
        public KpiPeriod previous;

        public class KpiPeriod {
            public KpiDateRange date_range;
            public KpiPeriod2 kpi_data;

            /**
             * Each count pairs with a percentage field except targets_number, avg,
             * first_hit_number and no_config_number, which stand alone.
             */
            public class KpiPeriod2 {
                public Integer hit_number;
                public Float hit_percentage;

                public Integer lost_number;
                public Float lost_percentage;

                public Integer targets_number;
                public Float avg;

                public Integer first_hit_number;

                public Integer second_hit_number;
                public Float second_hit_percentage;

                public Integer no_config_number;

            }


        }
    }
}
