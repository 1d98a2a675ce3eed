/*
 * Describes one trap series as a GenericCachedResponseModel subclass. It carries the series id,
 * field, weather, category, competition, specialty and type, a note, the creation time, the
 * recorded pulls, per-status shot statistics, the equipment setup and the overall totals. Its
 * types come from the data package and from SerieResponseModel, so changing those classes changes
 * this response's shape too.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import eu.jalvirix.hiengage.beretta.model.data.PullResponseModel;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieCategory;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieCompetition;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieField;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieSpecialty;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieType;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;

import java.util.ArrayList;
import java.util.Map;

public class TrapSerieResponseModel extends GenericCachedResponseModel {

    Response response;

    public TrapSerieResponseModel() {

    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        public Long id;

        public Integer shootingSpecialtyModeId;

        public ShootingSerieField shootingSerieField;

        public ShootingSerieMeteo shootingSerieMeteo;

        public ShootingSerieCategory shootingSerieCategory;

        public ShootingSerieCompetition shootingSerieCompetition;

        public String note;

        /**
         * Kept as the raw string; no date parsing happens here.
         */
        public String createdAt;

        public ShootingSerieSpecialty shootingSerieSpecialty;

        public ShootingSerieType shootingSerieType;

        /**
         * Pulls are keyed by string, so any ordering of those keys is left to the map and to
         * callers.
         */
        public Map<String, PullResponseModel> pulls;

        /**
         * These three package-private fields are reachable from outside the package only through
         * the getters below, which return them as stored, or null.
         */
        ArrayList<StatusStat> shots_stat;

        SerieResponseModel.EquipmentSetup equipment_setup;

        TotStat tot_stat;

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
