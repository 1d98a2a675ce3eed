package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.remote.response.SerieResponseModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class that manages the Shooting Day serie
 */
public class ShootingDaySerie implements Serializable {
    private Long id;

    private String note;
    private ShootingSerieCompetition shootingSerieCompetition;
    private ShootingSerieField shootingSerieField;
    private ShootingSerieMeteo shootingSerieMeteo;
    private ShootingSerieSpecialty shootingSerieSpecialty;
    private Integer shootingSerieSpecialtyCodeId;
    private ShootingSerieType shootingSerieType;
    private Integer shootingSpecialtyModeId;
    private Integer shooterIndex;
    private String createdAt;
    private ShootingSerieCategory shootingSerieCategory;
    /**
     * Public and exposed through its getter as the same map, so callers can change the serie's
     * pulls.
     */
    public Map<String, PullResponseModel> pulls;
    private TotStat tot_stat;
    ArrayList<StatusStat> shots_stat;
    SerieResponseModel.EquipmentSetup equipment_setup;
    SpecialtyModeDescriptionModel specialtyModeDescription;


    /*
     * Gets creation date
     *
     * @return creation date
     */
    public String getCreatedAt() {
        return createdAt;
    }


    /*
     * Gets creation date as a Calendar object
     *
     * return calendar with creation date information
     */
    public Calendar getCalendarCreatedAt() {
        try {
            // The pattern needs exactly three millisecond digits and a literal Z. Any other offset
            // form fails to parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null createdAt makes parse throw NullPointerException, which this catch does not
            // handle.
            Date date = sdf.parse(createdAt);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.setTimeZone(TimeZone.getDefault());
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when the text does not parse, so callers must check for it.
        return null;
    }

    /*
     * Gets shooting serie category
     *
     * @return shooting serie category
     */
    public ShootingSerieCategory getShootingSerieCategory() {
        return shootingSerieCategory;
    }

    /*
     * Gets serie id
     *
     * @return id
     */
    public Long getId() {
        return id;
    }

    /*
     * Sets serie id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /*
     * Gets serie notes
     *
     * @return notes
     */
    public String getNote() {
        return note;
    }

    /*
     * Sets serie notes
     */
    public void setNote(String note) {
        this.note = note;
    }

    /*
     * Gets specialty mode
     *
     * @return id of the mode
     */
    public Integer getShootingSpecialtyModeId() {
        return shootingSpecialtyModeId;
    }

    /*
     * Sets specialty mode
     */
    public void setShootingSpecialtyModeId(Integer shootingSpecialtyModeId) {
        this.shootingSpecialtyModeId = shootingSpecialtyModeId;
    }

    /*
     * Gets specilty code id
     *
     * @return id
     */
    public Integer getShootingSerieSpecialtyCodeId() {
        // A missing code reads as -1 rather than null.
        return (shootingSerieSpecialtyCodeId != null ? shootingSerieSpecialtyCodeId : -1);
    }

    /*
     * Gets shooter index assigned to this serie
     *
     * @return shooter index
     */
    public Integer getShooterIndex() {
        return shooterIndex;
    }

    /*
     * Gets serie type
     *
     * @return type
     */
    public ShootingSerieType getShootingSerieType() {
        return shootingSerieType;
    }

    /*
     * Gets serie field
     */
    public ShootingSerieField getShootingSerieField() {
        return shootingSerieField;
    }

    /*
     * Gets competition assigned to the serie
     *
     * @return competition information
     */
    public ShootingSerieCompetition getShootingSerieCompetition() {
        return shootingSerieCompetition;
    }

    /*
     * Gets specialty assigned to the serie
     *
     * @return specialty information
     */
    public ShootingSerieSpecialty getShootingSerieSpecialty() {
        return shootingSerieSpecialty;
    }

    /*
     * Gets meteo information about the serie
     *
     * @return meteo information
     */
    public ShootingSerieMeteo getShootingSerieMeteo() {
        return shootingSerieMeteo;
    }

    /*
     * Gets pulls assigned to the serie
     *
     * @return hashmap of Pull Response Models
     */
    public Map<String, PullResponseModel> getPulls() {
        return pulls;
    }

    /*
     * Gets total stats related to the serie
     *
     * @return total stats
     */
    public TotStat getTot_stat() {
        return tot_stat;
    }

    /*
     * Gets stats related to the serie
     *
     * @return arraylist of Status Stats
     */
    public ArrayList<StatusStat> getShots_stat() {
        return shots_stat;
    }

    /*
     * Gets setup equipment related to the serie
     *
     * @return equipment setup
     */
    public SerieResponseModel.EquipmentSetup getEquipment_setup() {
        return equipment_setup;
    }

    /*
     * Sets the mode description
     */
    public void setModeDescription(SpecialtyModeDescriptionModel specialtyModeDescription) {
        this.specialtyModeDescription = specialtyModeDescription;
    }

    /*
     * Gets the Specialty Mode Description
     *
     * @return specialty mode description
     */
    public SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return specialtyModeDescription;
    }
}
