/*
 * Wraps an error string, a cached flag defaulting to false, and a response holding the status of a
 * single feature.
 */
package eu.jalvirix.hiengage.beretta.network.purchase;

public class ValidateFeatureResponseModel {
    String error;
    Response response;
    public Boolean cached = false;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public class Response{
        public ValidateFeatureStatusResponseModel feature;
    }
}
