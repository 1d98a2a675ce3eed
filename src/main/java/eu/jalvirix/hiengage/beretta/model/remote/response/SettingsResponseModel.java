/*
 * Keeps the settings reply as an open map from key to value.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.io.Serializable;
import java.util.Map;

public class SettingsResponseModel extends GenericCachedResponseModel implements Serializable {
    public Map<String, Object> response;
}
