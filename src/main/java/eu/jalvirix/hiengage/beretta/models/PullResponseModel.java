/*
 * Describes the pulls response as public fields: a map of attempts keyed by string, each attempt
 * holding its clays keyed by string, and each clay holding its shots keyed by string. Each level
 * carries a nested backup object whose single field mirrors a field of its parent.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.io.Serializable;
import java.util.Map;

/**
 * Simple model that defines the pulls response
 */

public class PullResponseModel implements Serializable {

    public Map<String, AttemptResponseModel> attempts;

    /**
     * These are inner, non-static classes, so each instance belongs to an enclosing instance, and
     * Java serialization writes that enclosing object along with it.
     */
    public class AttemptResponseModel implements Serializable {

        public Float callTime;
        public String attemptType;
        public Integer platform;
        public Map<String, ClayResponseModel> clays;
        public AttemptBackup backup;
        public class AttemptBackup implements Serializable {
            public String attemptType;
        }

    }

    public class ClayResponseModel implements Serializable {
        public Integer id;
        public String direction;
        public Integer machineNumber;
        public String machineName;
        public String clayType;
        public ClayBackup backup;
        public Map<String, ShotResponseModel> shots;
        public class ClayBackup implements Serializable {
            public String direction;
        }
    }

    /**
     * Result, reliability and the backup result are boxed Integers, so a field absent from the
     * response stays null rather than 0.
     */
    public class ShotResponseModel implements Serializable {

        public Float hitTime;
        public Integer result;
        public Integer reliability;
        public ShotResponseModel.ShotBackup backup;
        public class ShotBackup implements Serializable {
            public Integer result;
        }
    }

}
