/*
 * Holds a server reply listing features by name, each with a primitive active flag that reads
 * false rather than null when never set.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

public class GetAvailableFeaturesResponseModel extends GenericCachedResponseModel {
    public Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public List<Features> features;

        public static class Features {
            public String name;
            public boolean active;
        }
    }
}
