/*
 * Holds settings as an untyped string-keyed map plus a cached flag, initially false.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.io.Serializable;
import java.util.Map;

public class SettingsResponseModel implements Serializable {
    public Map<String, Object> response;
    public Boolean cached = false;
}
