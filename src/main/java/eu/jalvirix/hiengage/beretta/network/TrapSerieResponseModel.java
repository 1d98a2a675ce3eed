/*
 * Carries one shooting series: an error string, a cached flag, and a nested Response with id,
 * note, mode id, creation time, classification objects, string-keyed pulls, equipment setup and
 * statistics. Descriptive fields are public, while equipment and statistics are package-private
 * and reached through getters.
 */
package eu.jalvirix.hiengage.beretta.network;

import eu.jalvirix.hiengage.beretta.models.PullResponseModel;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieCategory;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieCompetition;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieField;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieSpecialty;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.models.StatusStat;
import eu.jalvirix.hiengage.beretta.models.TotStat;

import java.util.ArrayList;
import java.util.Map;

public class TrapSerieResponseModel {
    String error;
    Response response;
    /**
     * Starts false and is never changed here, so code outside this class has to set it.
     */
    public Boolean cached = false;
    public String getError() {
        return error;
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public Long id;
        public String note;
        public Integer shootingSpecialtyModeId;
        /**
         * Kept as the raw string; nothing in this class parses it into a date.
         */
        public String createdAt;

        public ShootingSerieCategory shootingSerieCategory;
        public ShootingSerieSpecialty shootingSerieSpecialty;
        public ShootingSerieType shootingSerieType;
        public ShootingSerieField shootingSerieField;
        public ShootingSerieMeteo shootingSerieMeteo;
        public ShootingSerieCompetition shootingSerieCompetition;

        public Map<String, PullResponseModel> pulls;

        /**
         * Reuses the equipment type nested in SerieResponseModel instead of declaring its own.
         */
        SerieResponseModel.EquipmentSetup equipment_setup;

        TotStat tot_stat;
        /**
         * Declared as ArrayList, so getShots_stat hands callers the concrete list type.
         */
        ArrayList<StatusStat> shots_stat;

       public TotStat getTot_stat() {
            return tot_stat;
        }

        public ArrayList<StatusStat> getShots_stat() {
            return shots_stat;
        }

        public SerieResponseModel.EquipmentSetup getEquipment_setup() {
            return equipment_setup;
        }
    }

}
