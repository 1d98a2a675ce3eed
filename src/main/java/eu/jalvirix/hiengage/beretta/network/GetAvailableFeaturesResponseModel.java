/*
 * Holds a features reply in which each Features entry pairs a name with an active flag, next to
 * the success, cached and error fields.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class GetAvailableFeaturesResponseModel {

    public Boolean success;
    public boolean cached;
    public String error;
    public Response response;

    public static class Response {
        public List<Features> features;

        public static class Features {

            public String name;
            public boolean active;

        }
    }
}
