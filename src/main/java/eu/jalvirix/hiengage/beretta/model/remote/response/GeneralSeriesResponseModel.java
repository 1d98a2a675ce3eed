/*
 * Models a server reply for one shooting series. Its Response holds the series' field, category,
 * competition, weather, type and specialty objects, its pulls keyed by string, per-status shot
 * statistics, optional totals blocks and the equipment setup. Totals come in three shapes:
 * TotStat; SkeetTotStat, with first-try, missed and total SkeetStat rows; and CompakTotStat, which
 * adds a second-try row and shot times. SkeetShotStat is a per-shot record whose getters turn raw
 * codes into ShotTimeStatusType, ShotDirection and ShotResultType values.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieCategory;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieCompetition;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieField;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieSpecialty;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.data.ShotTimeStatusType;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;

import java.util.ArrayList;
import java.util.Map;

public class GeneralSeriesResponseModel extends GenericCachedResponseModel{

    Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public Long id;
        public ShootingSerieField shootingSerieField;
        public ShootingSerieCategory shootingSerieCategory;
        public ShootingSerieCompetition shootingSerieCompetition;
        public ShootingSerieMeteo shootingSerieMeteo;
        public ShootingSerieType shootingSerieType;
        public ShootingSerieSpecialty shootingSerieSpecialty;
        /**
         * These plain Integer ids are null when absent.
         */
        public Integer shootingSerieSpecialtyCodeId;
        public Integer shootingSpecialtyModeId;
        public Integer shooterIndex;
        /**
         * Pulls are keyed by string; this class does not interpret the key.
         */
        public Map<String,PullResponseModel> pulls;
        ArrayList<StatusStat> shots_stat;
        /**
         * Kept as the raw string; this class does no date parsing.
         */
        public String createdAt;
        public String note;
        /**
         * This class does not decide which of the three totals blocks a reply fills, so each of
         * their getters can return null and callers must check.
         */
        SkeetTotStat skeet_tot_stat;
        CompakTotStat compak_tot_stat;
        TotStat tot_stat;
        /**
         * Reuses SerieResponseModel's EquipmentSetup type rather than defining its own.
         */
        SerieResponseModel.EquipmentSetup equipment_setup;

        public SerieResponseModel.EquipmentSetup getEquipment_setup() {
            return equipment_setup;
        }

        public TotStat getTot_stat() {
            return tot_stat;
        }

        public SkeetTotStat getSkeet_tot_stat() {
            return skeet_tot_stat;
        }

        public ArrayList<StatusStat> getShots_stat() {
            return shots_stat;
        }

        public CompakTotStat getCompak_tot_stat() {
            return compak_tot_stat;
        }


    }

    public static class SkeetTotStat {
        SkeetStat first_try;
        SkeetStat missed;
        SkeetStat total;

        public SkeetStat getFirst_try() {
            return first_try;
        }

        public SkeetStat getMissed() {
            return missed;
        }

        public SkeetStat getTotal() {
            return total;
        }
    }

    /**
     * Counts are strings, like every stat value in these blocks, so callers must parse them before
     * doing arithmetic.
     */
    public static class SkeetStat {
        String count;
        String double1;
        String double2;
        String single;

        public String getSingle() {
            return single;
        }

        public String getDouble1() {
            return double1;
        }

        public String getDouble2() {
            return double2;
        }

        public String getCount() {
            return count;
        }
    }

    public static class CompakTotStat {
        CompakStat first_try;
        CompakStat second_try;
        CompakStat missed;
        CompakStat total;

        public CompakStat getFirst_try() {
            return first_try;
        }

        public CompakStat getSecond_try() {
            return second_try;
        }

        public CompakStat getMissed() {
            return missed;
        }

        public CompakStat getTotal() {
            return total;
        }
    }

    /**
     * Shot times are strings too and are not parsed here.
     */
    public static class CompakStat {
        String double1;
        String double2;
        String count;
        String firstShotTime;
        String secondShotTime;

        public String getFirstShotTime() {
            return firstShotTime;
        }

        public String getSecondShotTime() {
            return secondShotTime;
        }

        public String getDouble1() {
            return double1;
        }

        public String getDouble2() {
            return double2;
        }

        public String getCount() {
            return count;
        }
    }
	
	public static class SkeetShotStat {
        String type_name;
        String call_time;
        String status;
        String single;
        String double1;
        String double2;
        String temporary_shot_time;
        Integer hit_status;
        Integer shot_number;

        public String getTemporary_shot_time() {
            return temporary_shot_time;
        }

        public Integer getHit_status() {
            return hit_status;
        }

        /**
         * Uses hit_status as an index into the enum's declaration order: 0 gives the first
         * constant, 1 the second. A null hit_status throws NullPointerException on unboxing, and a
         * value outside 0 to count minus 1 throws ArrayIndexOutOfBoundsException. Reordering
         * ShotTimeStatusType's constants silently changes the mapping.
         */
        public ShotTimeStatusType getHitStatusEnum() {
            return ShotTimeStatusType.values()[hit_status];
        }

        public Integer getShot_number() {
            return shot_number;
        }

        public String getCall_time() {
            return call_time;
        }

        public String getSingle() {
            return single;
        }

        public String getDouble1() {
            return double1;
        }

        public String getDouble2() {
            return double2;
        }

        /**
         * Delegates the string-to-enum conversion to ShotDirection.fromString, so that method
         * decides how a null or unknown type_name is handled.
         */
        public ShotDirection getShotTypeEnum() {
            return ShotDirection.fromString(type_name);

        }

        /**
         * Delegates the same way for status, via ShotResultType.fromString.
         */
        public ShotResultType getStatusEnum() {
            return ShotResultType.fromString(status);

        }

        public String getType_name() {
            return type_name;
        }

        public String getStatus() {
            return status;
        }
    }

}
