/*
 * Reply with the inherited success and error fields plus pull descriptions keyed by integer.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.Map;

public class GetModeDescriptionResponseModel extends GenericResponseModel {

    public boolean cached = false;
    public Map<Integer, GetSpecialtyModesResponseModel.PullDescription> pulls;
}
