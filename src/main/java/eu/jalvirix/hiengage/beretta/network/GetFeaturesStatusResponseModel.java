/*
 * Holds features with open-ended status maps and finds one of them by name.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;
import java.util.Map;

public class GetFeaturesStatusResponseModel {

    public String error;
    public List<Feature> response;
    public Boolean cached = false;
    public Boolean success;

    /**
     * Does a linear, case-sensitive search and returns the first feature whose name matches. It
     * returns null when the list is null or nothing matches.
     */
    public Feature getFeature(String featureName){
        if(response == null) return null;

        for (Feature feature:response) {
            if(feature.featureName.equals(featureName))
                return feature;
        }
        return null;
    }

    public static class Feature {
        public String featureName;
        public Map<String, Object> status;
    }
}
