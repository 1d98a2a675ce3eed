/*
 * Plain data holder for a reply that has a response and an error string, read through getters
 * only; the response lists entries that each carry a name and a list of Long values.
 */
package eu.jalvirix.hiengage.beretta.network.sdlite;

import java.util.List;

public class SDLiteFieldsResponseModel {
    Response response;
    String error;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public class Response {
        public List<SDLiteTavResponseModel> tavs;

        public class SDLiteTavResponseModel {
            public String tav_name;
            public List<Long> fields;

            @Override
            public String toString() {
                // Returns only the name, so an entry with a null name yields null here.
                return tav_name;
            }
        }

    }
}
