/*
 * Holds a privacy policy reply: error text, cached flag and a Response whose boxed
 * termsAndPrivacyAccepted stays null when unset.
 */
package eu.jalvirix.hiengage.beretta.network;

public class PrivacyPolicyResponseModel {

    String error;
    boolean cached;
    Response response;

    public Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public boolean isCached() {
        return cached;
    }

    public static class Response {
        public Boolean termsAndPrivacyAccepted;

    }
}
