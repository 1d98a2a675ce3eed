/*
 * Holds a best-score record. Each getter replaces a missing field with a neutral default (empty
 * string, 0, or an empty map), so callers never receive null.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.HashMap;
import java.util.Map;

public class BestScoreResponseModel {

    public BestScoreResponseModel() {
    }

    String type;

    Integer total;

    Integer plates;

    Integer percent;

    Integer platform;

    Map<String, PullConfigurationResponseModel> pullConf;

    public String getType() {
        return (type == null) ? "" : type;
    }

    public Integer getTotal() {
        return (this.total != null) ? this.total : 0;
    }

    public Integer getPlates() {
        return (this.plates != null) ? this.plates : 0;
    }

    public Integer getPercent() {
        return (this.percent != null) ? this.percent : 0;
    }

    public Integer getPlatform() {
        return (platform != null) ? platform : 0;
    }

    public Map<String, PullConfigurationResponseModel> getPullConf() {
        // When pullConf is null, a new empty map is returned on every call and is not stored.
        // Entries added to that map are therefore lost.
        return (pullConf == null) ? new HashMap<String, PullConfigurationResponseModel>() : pullConf;
    }
}
