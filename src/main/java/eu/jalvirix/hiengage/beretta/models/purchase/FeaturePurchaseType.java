/*
 * Classifies a feature's purchase state from its validation response.
 */
package eu.jalvirix.hiengage.beretta.models.purchase;

import eu.jalvirix.hiengage.beretta.network.purchase.ValidateFeatureStatusResponseModel;

public enum FeaturePurchaseType {
    UNDEFINED,
    BETA,
    PRO;

    public static FeaturePurchaseType getInstance( ValidateFeatureStatusResponseModel modelFeatureStatus) {
        if (modelFeatureStatus == null) {
            return UNDEFINED;
        } else {
            // A null response gives UNDEFINED, status "beta" gives BETA, and any other status
            // gives PRO; a null status throws NullPointerException.
            return modelFeatureStatus.status.equals("beta") ? BETA : PRO;
        }

    }
}
