/*
 * Classifies a feature-status response: a null response gives UNDEFINED, status "beta" gives BETA,
 * and any other status gives PRO.
 */
package eu.jalvirix.hiengage.beretta.model.data.purchase;

import eu.jalvirix.hiengage.beretta.model.remote.response.purchase.ValidateFeatureStatusResponseModel;

public enum FeaturePurchaseType {
    UNDEFINED,
    BETA,
    PRO;

    public static FeaturePurchaseType getInstance(ValidateFeatureStatusResponseModel responseModel){
        if(responseModel==null)
            return UNDEFINED;
        else if(responseModel.status.equals("beta")){
            return BETA;
        } else return PRO;
    }

}
