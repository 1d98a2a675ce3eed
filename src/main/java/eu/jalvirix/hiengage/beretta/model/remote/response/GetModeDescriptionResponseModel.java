package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.Map;

/**
 * {
 * "pulls": {
 * "1": {
 * "pullType": "28_12va",
 * "platform": "4",
 * "clays": {
 * "1": {
 * "clayType": "bird",
 * "number": "1",
 * "type": "single",
 * "machineNumber": "3",
 * "machineName": "b"
 * },
 * "2": {
 * "clayType": "bird",
 * "number": "2",
 * "type": "single",
 * "machineNumber": "5",
 * "machineName": "c"
 * }
 * }
 * }
 * }
 * }
 */

public class GetModeDescriptionResponseModel extends GenericCachedResponseModel {

    /**
     * Keyed by pull number, for example "1" in the sample above; each value uses the same pull
     * shape as the specialty modes response.
     */
    public Map<Integer, GetSpecialtyModesResponseModel.PullDescription> pulls;
}
