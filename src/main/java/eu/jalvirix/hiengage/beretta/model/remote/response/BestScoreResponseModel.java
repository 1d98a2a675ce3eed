/*
 * Holds one best score as read by Gson: total, plates, percent, platform, type and a pull
 * configuration map keyed by string. Getters replace missing values with 0, an empty string or a
 * new empty HashMap, so callers need no null checks.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.HashMap;
import java.util.Map;

public class BestScoreResponseModel {
    Integer total;
    Integer plates;
    Integer percent;
    Integer platform;
    String type;
    Map<String, PullConfigurationResponseModel> pullConf;

    public String getType() {
        if (type != null) {
            return type;
        }
        return "";
    }

    public Integer getTotal() {
        return total != null ? total : 0;
    }

    public Integer getPlates() {
        return plates != null ? plates : 0;
    }

    public Integer getPercent() {
        return percent != null ? percent : 0;
    }

    public Integer getPlatform() {
        return platform != null ? platform : 0;
    }

    public Map<String, PullConfigurationResponseModel> getPullConf() {
        if (pullConf != null) {
            return pullConf;
        }
        return new HashMap<>();
    }
}
