/*
 * Holds an error string and a nested response listing zones of type SerieConfigurationModel.Zone,
 * with getters only and no cached flag.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class ZoneReponseModel {
    String error;
    ZoneReponseModel.Response response;

    public ZoneReponseModel.Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public static class Response{
        List<SerieConfigurationModel.Zone> zones;

        public List<SerieConfigurationModel.Zone> getZones() {
            return zones;
        }
    }
}
