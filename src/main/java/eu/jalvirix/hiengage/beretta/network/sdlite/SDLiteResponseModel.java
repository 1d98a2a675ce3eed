/*
 * Plain data holder for a reply that has a response and an error string, read through getters
 * only; the response lists heats, each with an id, creation time text, name and series, and each
 * series carries an id, shooter number, creation time and pulls keyed by string.
 */
package eu.jalvirix.hiengage.beretta.network.sdlite;

import eu.jalvirix.hiengage.beretta.models.PullResponseModel;

import java.util.List;
import java.util.Map;

public class SDLiteResponseModel {

    Response response;

    String error;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public class Response {
        public List<SDLiteBatteriesResponseModel> shootingHeats;


        public class SDLiteBatteriesResponseModel{
            public Long shootingHeatId;
            public List<SDLiteSeriesResponseModel> shootingSeries;
            public String createdAt;
            public String shootingTavName;

            public class SDLiteSeriesResponseModel{
                public Long shootingSerieId;
                public Map<String, PullResponseModel> pulls;
                public Integer shooterNumber;
                public String createdAt;
                /**
                 * Primitive boolean, so it reads false unless set.
                 */
                public boolean isAlreadyImported;
            }
        }

    }
}
