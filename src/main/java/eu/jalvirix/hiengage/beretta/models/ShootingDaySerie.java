/*
 * Holds one shooting series as data: identifiers, a note, nested descriptors for type, field,
 * category, competition, specialty and meteo, a map of pulls keyed by string, per-status shot
 * stats, totals and an equipment setup. Only the id, note, specialty mode id and the mode
 * description (through setModeDescription) have setters; the public pulls map can also be changed
 * directly. getCalendarCreatedAt turns the createdAt timestamp text into a Calendar in the
 * device's time zone.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.network.SerieResponseModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ShootingDaySerie implements Serializable {

    private Long id;

    private Integer shootingSerieSpecialtyCodeId;

    private Integer shooterIndex;

    private String note;

    private Integer shootingSpecialtyModeId;

    private ShootingSerieType shootingSerieType;

    private ShootingSerieField shootingSerieField;

    private ShootingSerieCategory shootingSerieCategory;

    private ShootingSerieCompetition shootingSerieCompetition;

    private ShootingSerieSpecialty shootingSerieSpecialty;

    private ShootingSerieMeteo shootingSerieMeteo;

    /**
     * Public and returned as-is by getPulls, so every caller shares and can change the same map.
     */
    public Map<String, PullResponseModel> pulls;

    private String createdAt;

    public String getCreatedAt() { return createdAt; }

    /**
     * Parses createdAt as UTC text of exactly this shape, with three millisecond digits and a
     * literal Z. A string lacking the milliseconds fails to parse; the stack trace is then printed
     * and null is returned, so callers must handle a null Calendar.
     */
    public Calendar getCalendarCreatedAt() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // Without this, the text would be read in the device zone and the instant would shift
            // by that zone's offset.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date datetime = format.parse(createdAt);
            Calendar cal = Calendar.getInstance();
            cal.setTime(datetime);
            // The instant set above is kept; only the zone used to read the calendar's fields
            // becomes the device default.
            cal.setTimeZone(TimeZone.getDefault());
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    ArrayList<StatusStat> shots_stat;

    private TotStat tot_stat;

    public ShootingSerieCategory getShootingSerieCategory() {
        return shootingSerieCategory;
    }

    public SerieResponseModel.EquipmentSetup getEquipment_setup() {
        return equipment_setup;
    }

    SerieResponseModel.EquipmentSetup equipment_setup;

    public SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return specialtyModeDescription;
    }

    SpecialtyModeDescriptionModel specialtyModeDescription;

    /**
     * This is the only writer of specialtyModeDescription in the class.
     */
    public void setModeDescription(SpecialtyModeDescriptionModel modeDescription){
        this.specialtyModeDescription = modeDescription;
    }

    public ShootingDaySerie() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getShootingSpecialtyModeId() {
        return shootingSpecialtyModeId;
    }

    public void setShootingSpecialtyModeId(Integer shootingSpecialtyModeId) {
        this.shootingSpecialtyModeId = shootingSpecialtyModeId;
    }

    public Integer getShootingSerieSpecialtyCodeId() {
        // A missing code id is reported as -1 rather than null, so unboxing the result never
        // throws.
        return shootingSerieSpecialtyCodeId == null ? -1 : shootingSerieSpecialtyCodeId;
    }

    public Integer getShooterIndex() {
        return shooterIndex;
    }

    public ShootingSerieType getShootingSerieType() {
        return shootingSerieType;
    }

    public ShootingSerieField getShootingSerieField() {
        return shootingSerieField;
    }

    public ShootingSerieCompetition getShootingSerieCompetition() {
        return shootingSerieCompetition;
    }

    public ShootingSerieSpecialty getShootingSerieSpecialty() {
        return shootingSerieSpecialty;
    }

    public ShootingSerieMeteo getShootingSerieMeteo() {
        return shootingSerieMeteo;
    }

    public Map<String, PullResponseModel> getPulls() {
        return pulls;
    }

    public TotStat getTot_stat() {
        return tot_stat;
    }

    public ArrayList<StatusStat> getShots_stat() {
        return shots_stat;
    }
}
