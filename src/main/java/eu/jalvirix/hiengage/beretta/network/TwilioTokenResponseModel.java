/*
 * Error string, a cached flag defaulting to false, and a nested response holding one token string.
 */
package eu.jalvirix.hiengage.beretta.network;

public class TwilioTokenResponseModel {
    public String error;
    public Response response;
    public boolean cached = false;

    public String getError() {
        return error;
    }

    public class Response {
        public String token;
    }
}
