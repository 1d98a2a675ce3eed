/*
 * Converts between the backend feature-status model and a GestGareFeature for the "gestGareImport"
 * feature. Two factories build a Feature whose status map holds an isEnabled flag plus name,
 * surname, card and category. The reader pulls the same five keys back out, so key names written
 * here must match those read below.
 */
package eu.jalvirix.hiengage.beretta.utils;

import eu.jalvirix.hiengage.beretta.model.data.GestGareFeature;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetFeaturesStatusResponseModel;

import java.util.HashMap;

public class GestgareUtils {

    /**
     * Builds the payload with isEnabled set to false. The four strings go into the map as given,
     * nulls included.
     */
    public static GetFeaturesStatusResponseModel.Feature createGestGareFeatureForDisabling(String name, String surname, String card,String category){
        GetFeaturesStatusResponseModel.Feature feature = new GetFeaturesStatusResponseModel.Feature();
        feature.featureName = "gestGareImport";
        feature.status = new HashMap<>();
        feature.status.put("isEnabled", false);
        feature.status.put("name", name);
        feature.status.put("surname", surname);
        feature.status.put("card", card);
        feature.status.put("category", category);
        return feature;
    }

    /**
     * Builds the same map as the disabling factory except that isEnabled is true, so a renamed key
     * has to change in both factories.
     */
    public static GetFeaturesStatusResponseModel.Feature createGestGareFeatureForEnabling(String name, String surname, String card, String category){
        GetFeaturesStatusResponseModel.Feature feature = new GetFeaturesStatusResponseModel.Feature();
        feature.featureName = "gestGareImport";
        feature.status = new HashMap<>();
        feature.status.put("isEnabled", true);
        feature.status.put("name", name);
        feature.status.put("surname", surname);
        feature.status.put("card", card);
        feature.status.put("category", category);
        return feature;
    }

    /**
     * Throws a checked Exception when the response has no gestGareImport entry. A status value
     * that is not a Boolean or a String fails at its cast with ClassCastException.
     */
    public static GestGareFeature getGestgareFeature(GetFeaturesStatusResponseModel status) throws Exception{
        GetFeaturesStatusResponseModel.Feature featureModel = status.getFeature("gestGareImport");
        if(featureModel == null)
            throw new Exception("missing gestgare feature");

        GestGareFeature feature = new GestGareFeature();
        Boolean b = false;
        if(featureModel !=null)
            b = (Boolean)featureModel.status.get("isEnabled");
        // A missing or null isEnabled reads as disabled, and the null check keeps a null Boolean
        // from being unboxed.
        feature.enabled = b != null && b;

        String stringStatus = null;
        if(featureModel != null)
            stringStatus = (String)featureModel.status.get("name");
        // Each field is assigned only for a non-null value, so an absent key leaves that field as
        // the new GestGareFeature has it.
        if(stringStatus!=null)
            feature.name = stringStatus;

        stringStatus = null;
        if(featureModel != null)
            stringStatus = (String)featureModel.status.get("surname");
        if(stringStatus!=null)
            feature.surname = stringStatus;

        stringStatus = null;
        if(featureModel != null)
            stringStatus = (String)featureModel.status.get("card");
        if(stringStatus!=null)
            feature.card = stringStatus;

        stringStatus = null;
        if(featureModel != null)
            stringStatus = (String)featureModel.status.get("category");
        if(stringStatus!=null)
            feature.category = stringStatus;

        return feature;
    }


}
