/*
 * Holds a feature-unlock result as a GenericCachedResponseModel subclass whose payload reuses
 * ValidateFeatureResponseModel.Response, so both share one shape; getResponse returns it or null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.remote.response.purchase.ValidateFeatureResponseModel;

public class UnlockFeatureResponseModel extends GenericCachedResponseModel {

    ValidateFeatureResponseModel.Response response;

    public UnlockFeatureResponseModel(){

    }

    public ValidateFeatureResponseModel.Response getResponse(){
        return response;
    }


    public class Response{

    }

}
