/*
 * Holds a GenericCachedResponseModel subclass whose Response carries one token string, read
 * through public fields.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class TwilioTokenResponseModel extends GenericCachedResponseModel {

    public Response response;

    public TwilioTokenResponseModel() {

    }

    public class Response {
        public String token;
    }

}
