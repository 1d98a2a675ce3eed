/*
 * Wraps an error string, a cached flag defaulting to false, and a response typed as
 * ValidateFeatureResponseModel.Response; its own Response class is empty.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.network.purchase.ValidateFeatureResponseModel;

public class UnlockFeatureResponseModel {
    String error;
    ValidateFeatureResponseModel.Response response;
    public Boolean cached = false;
    public String getError() {
        return error;
    }

    public ValidateFeatureResponseModel.Response getResponse() {
        return response;
    }

    public class Response{

    }
}
