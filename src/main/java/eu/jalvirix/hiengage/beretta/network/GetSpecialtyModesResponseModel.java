/*
 * Lists specialty modes, each with a description that maps pull numbers to pulls and, inside each
 * pull, clay numbers to clays.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;
import java.util.Map;

public class GetSpecialtyModesResponseModel extends GenericResponseModel {

    public List<SpecialtyMode> specialtyModes;
    public boolean cached = false;

    /**
     * Returns the error field inherited from GenericResponseModel, which is the same value the
     * parent getter returns.
     */
    @Override
    public String getError() {
        return error;
    }

    /**
     * These are inner classes, not static ones, so creating one outside reflection needs an
     * enclosing GetSpecialtyModesResponseModel instance.
     */
    public class SpecialtyMode {
        public int id;
        public int shootingSerieSpecialtyId;
        public String shootingSpecialtyModeCode;
        public ModeDescription modeDescription;
    }

    public class ModeDescription {
        public Map<Integer, PullDescription> pulls;
    }

    public class PullDescription {
        public Integer platform;
        public String pullType;
        public Map<Integer, ClayDescription> clays;
    }

    public class ClayDescription {
        public Integer number;
        public String type;
        public String clayType;
        public Integer machineNumber;
        public String machineName;
    }
}
