/*
 * Models a KPI response, as a GenericCachedResponseModel subclass, for a current and a previous
 * period. Each period has a date range and data with a total lost count and a list of
 * KpiAttemptResponseModel entries, each pairing a shot number with its lost percentage.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response.kpi;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;

import java.util.List;

public class KpiZeroDistributionOnShotResponseModel extends GenericCachedResponseModel {
    public KpiZeroDistributionOnShotResponseModel() {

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

                public List<KpiAttemptResponseModel> attempts;
                public Integer lost_number;

            }


        }
    }
}
