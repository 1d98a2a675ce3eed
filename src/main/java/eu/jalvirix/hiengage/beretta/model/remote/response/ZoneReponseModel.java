/*
 * Wraps a response carrying either an error string or a list of zones typed as
 * SerieConfigurationModel.Zone; each getter returns null when its part is absent.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

public class ZoneReponseModel {

    Response response;
    String error;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public static class Response {
        List<SerieConfigurationModel.Zone> zones;

        public List<SerieConfigurationModel.Zone> getZones() {
            return zones;
        }
    }
}
