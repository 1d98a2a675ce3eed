/*
 * Holds a server reply of feature entries, each a name with a free-form status map, and looks one
 * up by name.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;
import java.util.Map;

public class GetFeaturesStatusResponseModel extends GenericCachedResponseModel {

    public List<Feature> response;

    /**
     * Returns the first exact, case-sensitive name match, or null when response is null or nothing
     * matches. Entries need a non-null featureName, because equals is called on it.
     */
    public Feature getFeature(String featureName) {
        if (response == null)
            return null;
        for (Feature f : response) {
            if (f.featureName.equals(featureName))
                return f;
        }
        return null;
    }

    public static class Feature {
        public String featureName;
        public Map<String, Object> status;
    }
}
