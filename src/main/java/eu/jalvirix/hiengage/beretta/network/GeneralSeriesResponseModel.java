/*
 * Holds the result of a series request: either an error text or a Response with the series' ids,
 * notes, pulls, per-shot status list, compak and skeet totals, an overall TotStat, the equipment
 * setup and the series descriptors. The nested stat classes only hold data, with counts kept as
 * strings. SkeetShotStat is the only class that turns raw values into enums, and it does so on
 * each call. There are no setters, so fields are filled only by reflection or by code in this
 * package. Callers read them through the getters or the public fields.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieCategory;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieCompetition;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieField;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieSpecialty;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;
import eu.jalvirix.hiengage.beretta.models.ShotTimeStatusType;
import eu.jalvirix.hiengage.beretta.models.StatusStat;
import eu.jalvirix.hiengage.beretta.models.TotStat;

import java.util.ArrayList;
import java.util.Map;

public class GeneralSeriesResponseModel {

    /**
     * Error text of the reply, returned as is by getError.
     */
    String error;
    Response response;
    /**
     * Starts false for each new instance, and it is the only top-level field callers can set
     * directly.
     */
    public Boolean cached =false;

    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * One shot of a skeet series. It keeps the raw strings as received and builds enum views on
     * demand.
     */
    public static class SkeetShotStat {
        Integer shot_number;
        String call_time;
        String single;
        String double1;
        String double2;
        String type_name;
        String status;
        String temporary_shot_time;

        Integer hit_status;

        public String getTemporary_shot_time() {
            return temporary_shot_time;
        }

        public Integer getHit_status() {
            return hit_status;
        }

        /**
         * Uses hit_status as an ordinal, so 0 gives the first ShotTimeStatusType constant and 2
         * the third. The order of the constants must match the numbers in the data. A null
         * hit_status throws NullPointerException on unboxing. A value outside 0 to
         * values().length-1 throws ArrayIndexOutOfBoundsException.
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
         * Parses type_name again on every call. The raw text stays available through getType_name.
         */
        public ShotDirection getShotTypeEnum() {
            return ShotDirection.fromString(type_name);
        }

        /**
         * Converts status the same on-demand way through ShotResultType.fromString, and the result
         * is not stored.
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

    /**
     * Counts and shot times for one compak row, all kept as strings, so callers must parse them
     * before doing arithmetic.
     */
    public static class CompakStat {
        String count;
        String double1;
        String double2;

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

    /**
     * Groups compak rows by outcome, one CompakStat each, and any of them is null when the reply
     * leaves it out.
     */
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
     * Skeet counterpart of CompakStat: it adds a single column and has no time fields.
     */
    public static class SkeetStat {
        String count;
        String single;
        String double1;
        String double2;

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

    /**
     * Unlike CompakTotStat, skeet totals have no second_try row.
     */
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
     * Body of a reply: the descriptors are public fields, while the stats and the equipment setup
     * are package-private and read through getters.
     */
    public static class Response {

        public Long id;
        public Integer shooterIndex;
        public String note;
        public String createdAt;

        /**
         * Keyed by String, whereas the pulls map in HandMadeSeriesRequestModel uses Integer keys.
         */
        public Map<String, PullResponseModel> pulls;

        /**
         * Per-shot status entries in the order they were received, or null when absent.
         */
        ArrayList<StatusStat> shots_stat;

        /**
         * Three separate totals holders, each returned as is by its getter and null when not
         * present.
         */
        CompakTotStat compak_tot_stat;
        SkeetTotStat skeet_tot_stat;
        TotStat tot_stat;

        /**
         * Reuses the EquipmentSetup type nested in SerieResponseModel, so both replies share one
         * shape for it.
         */
        SerieResponseModel.EquipmentSetup equipment_setup;

        public ShootingSerieType shootingSerieType;
        public ShootingSerieSpecialty shootingSerieSpecialty;
        public Integer shootingSerieSpecialtyCodeId;
        public Integer shootingSpecialtyModeId;
        public ShootingSerieCompetition shootingSerieCompetition;
        public ShootingSerieCategory shootingSerieCategory;
        public ShootingSerieMeteo shootingSerieMeteo;
        public ShootingSerieField shootingSerieField;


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
}
