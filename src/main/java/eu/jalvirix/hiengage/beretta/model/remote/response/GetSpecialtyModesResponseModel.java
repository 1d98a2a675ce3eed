/*
 * Gson model for the list of shooting specialty modes. Each mode carries a description that nests
 * pulls and, inside each pull, the clays thrown. The pull and clay maps use Integer keys, which
 * Gson converts from the numeric string keys of the JSON objects, as in the sample above.
 * PullDescription is also reused as the value type of GetModeDescriptionResponseModel.pulls.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;
import java.util.Map;

/**
 * response: {
 * <p>
 * modes:[
 * <p>
 * {
 * "shootingSerieSpecialtyId":4,
 * "id":6,
 * "modeDescription":{
 * "pulls":{
 * "1":{
 * "pullType":"28_12va",
 * "platform":4,
 * "clays":{
 * "1":{"clayType":"bird","number":1,"type":"single","machineNumber":3,"machineName":"b"},
 * "2":{"clayType":"bird","number":2,"type":"single","machineNumber":5,"machineName":"c"}
 * }
 * },
 * "2":{
 * "pullType":"28_34vob",
 * "platform":4,
 * "clays":{
 * "1":{"clayType":"bird","number":1,"type":"single","machineNumber":3,"machineName":"b"},
 * "2":{"clayType":"bird","number":2,"type":"single","machineNumber":5,"machineName":"c"}
 * }
 * }
 * }
 * },
 * "shootingSpecialtyModeCode":"S25"
 * }]
 * <p>
 * }
 * <p>
 * }
 */

public class GetSpecialtyModesResponseModel extends GenericCachedResponseModel {
    public List<SpecialtyMode> specialtyModes;

    public class SpecialtyMode {

        public int shootingSerieSpecialtyId;
        public int id;
        public ModeDescription modeDescription;
        public String shootingSpecialtyModeCode;
    }

    public class ModeDescription {
        /**
         * Keyed by pull number: "1" and "2" in the sample become the keys 1 and 2.
         */
        public Map < Integer, PullDescription > pulls;
    }

    public class PullDescription {
        public String pullType;
        public Integer platform;
        public Map < Integer, ClayDescription > clays;
    }

    public class ClayDescription {
        public String clayType;
        public Integer number;
        public String type;
        public Integer machineNumber;
        public String machineName;
    }

}
