/*
 * Serializable tree that mirrors a pull response: attempts keyed by string, each attempt holding
 * clays keyed by string, each clay holding shots keyed by string. Every level has a backup object
 * that carries a second copy of one of its fields (attempt type, direction or result). All nested
 * classes are non-static inner classes, so each instance is tied to an enclosing instance.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.io.Serializable;
import java.util.Map;

public class PullResponseModel implements Serializable
{

    public Map<String, AttemptResponseModel> attempts;

    /**
     * One attempt with its call time, type, platform and clays, plus a backup attempt type.
     */
    public class AttemptResponseModel implements Serializable
    {
        public Float callTime;
        public String attemptType;
        public Integer platform;
        public Map<String, ClayResponseModel> clays;
        public AttemptBackup backup;

        public class AttemptBackup implements Serializable
        {
            public String attemptType;
        }
    }

    /**
     * One clay with its id, direction, type, machine and shots, plus a backup direction.
     */
    public class ClayResponseModel implements Serializable
    {
        public Integer id;
        public String direction;
        public String clayType;
        public Integer machineNumber;
        public String machineName;
        public Map<String, ShotResponseModel> shots;
        public ClayBackup backup;

        public class ClayBackup implements Serializable
        {
            public String direction;
        }
    }

    /**
     * One shot with its result, hit time and reliability, plus a backup result.
     */
    public class ShotResponseModel implements Serializable
    {
        public Integer result;
        public Float hitTime;
        public Integer reliability;
        public ShotBackup backup;

        public class ShotBackup implements Serializable
        {
            public Integer result;
        }
    }
}
