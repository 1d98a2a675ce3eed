/*
 * Models a KPI response, as a GenericCachedResponseModel subclass, that splits lost targets by
 * movement for a current and a previous period, each with its date range. Each period's data holds
 * a total lost count and a string-keyed map of fundamentals. Each fundamental gives degree and
 * height labels, a direction, a configuration count and a lost percentage.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.Map;

public class KpiZeroDistributionOnMovementsResponseModel extends GenericCachedResponseModel {
    public KpiZeroDistributionOnMovementsResponseModel() {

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

            public class KpiPeriod2 {

                public Map<String,KpiFundamentalsResponseModel> fundamental;
                public Integer lost_number;

                public class KpiFundamentalsResponseModel {
                    public String degree_label;
                    public String height_label;

                    public String direction;
                    public Integer config_count;
                    public Float lost_percentage;


                }
            }
        }
    }
}
