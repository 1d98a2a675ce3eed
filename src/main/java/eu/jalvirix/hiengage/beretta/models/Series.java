/*
 * Holds one shooter's series: pulls keyed by pull number, each holding attempts and their clays,
 * plus specialty, mode, weather and competition metadata. initBarsData walks the mode
 * description's pull slots in order and pairs each slot with the pull of the same number and that
 * pull's last attempt. createBarData turns each expected or recorded clay into one SeriesBarsData,
 * and slots run to 25 bars unless the series is COMPAK CUSTOM. When mode id or mode description
 * are unset, they are looked up in RuntimeStorageManager. setSpecialtyModeDescription rebuilds the
 * bars at once, so specialty, COMPAK code, shooter index and pulls should be set before it.
 */
package eu.jalvirix.hiengage.beretta.models;

import eu.jalvirix.hiengage.beretta.models.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Series {
    private CompakSpecialtyCode compakSpecialtyCode;
    private Calendar createdAt;
    private Long sessionId;
    private Integer modeId;
    private Integer shooterIndex;

    /**
     * Keyed by pull number starting at 1, because initBarsData reads pulls with the unshifted slot
     * index 1..n.
     */
    private Map<Integer, Pull> pulls = new HashMap<>();
    private ShootingSerieMeteo weather;
    private String scheme;
    private Long field;
    private CompetitionType competition;
    private SerieCategoryType category;
    private SpecialtyType specialty;
    /**
     * Stays null until initBarsData runs, so getBarsData returns null before the first build.
     */
    protected List<SeriesBarsData> barsData;
    /**
     * Changed only through its setter; createBarData keeps its own per-bar tally and never updates
     * this field.
     */
    private int frequentRepetitionsCount = 0;


    public void setModeId(Integer modeId) {
        this.modeId = modeId;
    }

    /**
     * A null index is stored as shooter 1, which keeps the COMPAK slot offset in initBarsData at
     * zero.
     */
    public void setShooterIndex(Integer shooterIndex) {
        if (shooterIndex == null)
            this.shooterIndex = 1;
        else
            this.shooterIndex = shooterIndex;
    }

    public void setCompakSpecialtyCode(CompakSpecialtyCode compakSpecialtyCode) {
        this.compakSpecialtyCode = compakSpecialtyCode;
    }

    public CompakSpecialtyCode getCompakSpecialtyCode() {

        /**
         * If the series's specialty is different from COMPAK, the getter for the
         * current object's property must return null
         */
        if(specialty != SpecialtyType.COMPAK)
            return null;

        return compakSpecialtyCode;
    }

    public Integer getShooterIndex() {
        return shooterIndex;
    }

    /**
     * Writes the same field as setCompakSpecialtyCode.
     */
    public void setCodeId(CompakSpecialtyCode compakSpecialtyCode) {
        this.compakSpecialtyCode = compakSpecialtyCode;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setField(Long field) {
        this.field = field;
    }

    public void setCompetition(CompetitionType competition) {
        this.competition = competition;
    }

    public void setCategory(SerieCategoryType category) {
        this.category = category;
    }

    public void setSpecialty(SpecialtyType specialty) {
        this.specialty = specialty;
    }

    public void setWeather(ShootingSerieMeteo weather) {
        this.weather = weather;
    }

    /**
     * Returns null when no pull was added under that number.
     */
    public Pull getPull(int numPull) {
        return this.pulls.get(numPull);
    }

    /**
     * Adds a pull to the series member field, will override any pull already
     * present in the map with the same numPull value
     */
    public void addPull(int numPull, Pull pull) {
        this.pulls.put(numPull, pull);
    }

    /**
     * Returns the live map rather than a copy, so edits made through it affect hasRepetitions, the
     * counters and the next initBarsData.
     */
    public Map<Integer, Pull> getPulls() {
        return pulls;
    }

    /**
     * Replaces the map reference; a null map would make every method that iterates pulls throw
     * NullPointerException.
     */
    public void setPulls(Map<Integer, Pull> pulls) {
        this.pulls = pulls;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Calendar createdAt) {
        this.createdAt = createdAt;
    }

    public ShootingSerieMeteo getWeather() {
        return weather;
    }

    /**
     * Lookup order is an explicit modeId first, then a trap code when no specialty is set, then a
     * code per specialty. Any other specialty, COMPAK included, returns null.
     */
    public Integer getModeId() {

        /**
         * If the series modeId is defined, we can return it without hesitation
         */
        if (modeId != null)
            return modeId;
        if (specialty == null)
            return RuntimeStorageManager.getInstance()
                    .getModeIdFromCode("TR_shooter_1");
        switch (specialty) {
            case TRAP:
                return RuntimeStorageManager.getInstance()
                        .getModeIdFromCode("TR_shooter_1");

            case UNIVERSAL_TRAP:
                return RuntimeStorageManager.getInstance()
                        .getModeIdFromCode("UT_shooter_1");

            case SKEET:
                return RuntimeStorageManager.getInstance()
                        .getModeIdFromCode("SK_code_1");

            default:
                return null;
        }

    }

    public String getScheme() {
        return scheme;
    }

    public Long getField() {
        return field;
    }

    public CompetitionType getCompetition() {
        return competition;
    }

    public SerieCategoryType getCategory() {
        return category;
    }

    public SpecialtyType getSpecialty() {
        return specialty;
    }

    public List<SeriesBarsData> getBarsData() {
        return barsData;
    }

    /**
     * Package-private; when it is null, the getter falls back to the registry entry for getModeId.
     */
    SpecialtyModeDescriptionModel specialtyModeDescription = null;

    /**
     * Setting the description rebuilds barsData at once, so the bars reflect only the pulls and
     * settings present at this moment.
     */
    public void setSpecialtyModeDescription(SpecialtyModeDescriptionModel specialtyModeDescription) {
        this.specialtyModeDescription = specialtyModeDescription;
        this.initBarsData();
    }

    /**
     * Can still return null when getModeId is null or the registry has no entry for it.
     */
    public SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        if (specialtyModeDescription == null)
            return RuntimeStorageManager.getInstance()
                    .getModesForModeId()
                    .get(getModeId());
        return specialtyModeDescription;
    }

    /**
     * Raised only by incClayCounter and independent of getClayNumber, which counts the clays
     * actually stored in the pulls.
     */
    private int clayCount = 0;

    public boolean isCompakCustom() {

        SpecialtyType specialty = this.getSpecialty();
        // Goes through the getter, so any specialty other than COMPAK yields a null code and the
        // result is false.
        CompakSpecialtyCode compakSpecialtyCode = this.getCompakSpecialtyCode();

        return specialty == SpecialtyType.COMPAK && compakSpecialtyCode == CompakSpecialtyCode.CUSTOM;
    }

    public boolean isReadyToBeRendered() {
        // Only COMPAK CUSTOM needs a mode description before rendering; every other series counts
        // as renderable without one.
        return !isCompakCustom() || getSpecialtyModeDescription() != null;
    }

    /**
     * Rebuilds barsData from scratch, with one bar per expected clay, so a double pull takes two
     * bars.
     */
    public void initBarsData() {

        List<SeriesBarsData> barsData = new ArrayList<>();
        // Computed once before the loop, so every bar carries the same series-wide repetition
        // flag.
        boolean seriesHasRepetitions = this.hasRepetitions();
        SpecialtyModeDescriptionModel seriesSpecialtyModeDescription = getSpecialtyModeDescription();

        // Without a description the result is an empty list, not the 25 filler bars.
        if (seriesSpecialtyModeDescription == null) {
            this.barsData = barsData;
            return;
        }

        // Slot keys are expected to run from 1 to size; a gap gives a null description, which is
        // skipped below.
        Map<Integer, ModeDescriptionModel> specialtyModesDescription = seriesSpecialtyModeDescription.getModeDescription();
        boolean isCompakStandardOrCustom = (this.specialty == SpecialtyType.COMPAK) && (
                (this.compakSpecialtyCode != null) && (
                    (this.compakSpecialtyCode == CompakSpecialtyCode.STANDARD) || (this.compakSpecialtyCode == CompakSpecialtyCode.CUSTOM)
                )
        );
        // For COMPAK STANDARD or CUSTOM the first mode description is offset by shooter, assuming
        // the descriptions split into five equal blocks. Example: 25 descriptions and shooterIndex
        // 3 give (3-1)*(25/5) = 10, so pull 1 reads description 11. An unset shooterIndex counts
        // as shooter 1.
        int seriePullStartIndex = isCompakStandardOrCustom ? ((shooterIndex != null ? shooterIndex : 1) - 1) * (specialtyModesDescription.values().size() / 5) : 0;

        int pullIndex;
        // Bar numbers run apart from pull numbers because doubles take two bars. With slots
        // single, double, single the bars are 1, 2 and 3, then 4.
        int barIndex = 1;

        Map<Integer, Pull> shooterPulls = this.getPulls();

        /**
         * The loop iterates through the mode descriptions of the series's specialty mode
         */
        for (pullIndex = 1; pullIndex <= specialtyModesDescription.values().size(); pullIndex++) {

            /**
             * The mode description index is shifted by seriePullStartIndex and wraps around,
             * so that each pull is mapped to the matching mode description
             */
            int adjustedModeDescriptionIndex = ((pullIndex + seriePullStartIndex - 1) % specialtyModesDescription.size()) + 1;

            // Wrap example: 25 descriptions and shooter 3 give an offset of 10, so pull 16 reads
            // ((16+10-1)%25)+1 = 1.
            ModeDescriptionModel modeDescription = specialtyModesDescription.get(adjustedModeDescriptionIndex);
            // The pull is still read by the unshifted pullIndex; only the description is rotated.
            Pull pull = shooterPulls.get(pullIndex);

            // A missing description still uses up a bar number, so the bars that follow keep their
            // positions.
            if (modeDescription == null) {
                barIndex++;
                continue;
            }

            // With no pull or no attempt, placeholder bars are built from the expected clay types
            // only, with no result.
            if (pull == null || pull.getLastAttempt() == null) {

                // Expects at least one clay type, or two for a double pull; a shorter list makes
                // get throw IndexOutOfBoundsException.
                ClayType clayType = modeDescription.getClays().get(0);
                SeriesBarsData seriesBarsData = this.createBarData(modeDescription.getPlatformNumber(), barIndex, seriesHasRepetitions, null, clayType);
                barsData.add(seriesBarsData);

                if (modeDescription.getPullType().isDouble()) {

                    ClayType clayDType = modeDescription.getClays().get(1);
                    barIndex++;

                    seriesBarsData = this.createBarData(modeDescription.getPlatformNumber(),
                            barIndex,
                            seriesHasRepetitions,
                            null,
                            clayDType);
                    barsData.add(seriesBarsData);
                }

            } else {
                Attempt attempt = pull.getLastAttempt();
                // The clay map of an attempt uses key 1 for the first clay and key 2 for the
                // second clay of a double.
                Clay clay = attempt.getClaysMap().get(1);
                ClayType clayType = modeDescription.getClays().get(0);

                // correct changes the recorded clay using the expected type before the bar copies
                // its fields; it is skipped when either one is missing.
                if(clay != null && clayType != null)
                    clay.correct(clayType);

                SeriesBarsData seriesBarsData = this.createBarData(modeDescription.getPlatformNumber(), barIndex, seriesHasRepetitions, clay, clayType);
                barsData.add(seriesBarsData);

                clay = null;
                clayType = null;

                if (modeDescription.getPullType().isDouble()) {
                    clay = attempt.getClaysMap().get(2);
                    clayType = modeDescription.getClays().get(1);
                    barIndex ++;

                    if(clay != null && clayType != null)
                        clay.correct(clayType);

                    seriesBarsData =
                            this.createBarData(
                                    modeDescription.getPlatformNumber(),
                                    barIndex,
                                    seriesHasRepetitions,
                                    clay,
                                    clayType);
                    barsData.add(seriesBarsData);
                }
            }
            // Each slot moves the bar index by one here, and a double has already moved it once
            // more inside.
            barIndex++;

        }

        /**
         * If the serie's specialty it's not compak custom, loops through the rest of the platforms and
         * populates the series bars data list
         */
        while(!this.isCompakCustom() && barIndex <= 25){

            // Fills up to bar 25 with empty bars whose platform number equals the bar index. For
            // example, 20 single slots leave barIndex at 21, so bars 21 to 25 are added.
            SeriesBarsData seriesBarsData = this
                    .createBarData(
                            barIndex,
                            barIndex,
                            seriesHasRepetitions,
                            null,
                            null);

            barsData.add(seriesBarsData);
            barIndex++;
        }
        // The new list replaces the old one only at the end, so a throw partway through leaves the
        // previous bars in place.
        this.barsData = barsData;
    }

    /**
     * With a recorded clay, the bar copies its platform, direction, machine and type and counts
     * its repetitions. Without one, only the expected clay type fills the bar.
     */
    protected SeriesBarsData createBarData(int platformNumber, int index, boolean seriesHasRepetitions, Clay clay, ClayType clayType) {

        SeriesBarsData seriesBarsData = new SeriesBarsData(platformNumber, index, seriesHasRepetitions);

        if (clay != null) {

            seriesBarsData = new SeriesBarsData(
                    platformNumber,
                    clay.belongsToDoubleClayAttempt(),
                    index,
                    seriesHasRepetitions
            );

            seriesBarsData.platform = clay.getAttempt().getPlatform();

            seriesBarsData.direction = clay.getDirection();
            seriesBarsData.machineName = clay.getMachineName();
            seriesBarsData.clayType = clay.getClayType();

            int frequentRepetitionsCount = 0;
            int repetitionsCount = 0;
            int negativeCount = 0;

            // Repetitions from NOTARGET attempts are skipped. For example, first-shot, NT,
            // negative and second-shot repetitions give firstReps 1, secondReps 1 and lostReps 1.
            for (Clay clayRepetition : clay.getClayRepetitionsAndNTs().values()) {
                if (clayRepetition.getAttempt().getAttemptType() == Attempt.AttemptType.NOTARGET)
                    continue;

                switch (clayRepetition.getClayResult()) {
                    case POSITIVE_FIRST_SHOT:
                        frequentRepetitionsCount++;
                        break;
                    case POSITIVE_SECOND_SHOT:
                        repetitionsCount++;
                        break;
                    case NEGATIVE:
                        negativeCount++;
                        break;
                    default:
                }
            }
            seriesBarsData.firstReps = frequentRepetitionsCount;
            seriesBarsData.secondReps = repetitionsCount;
            seriesBarsData.lostReps = negativeCount;

            // Set if the owning pull has either repetitions or no-targets.
            seriesBarsData.hasReps = clay.getAttempt().getPull().hasRepetitions()
                    || clay.getAttempt().getPull().hasNoTargets();

            // A clay from a no-target attempt shows the result of its previous clay when there is
            // one, and otherwise its own result.
            seriesBarsData.result = clay.getAttempt().getAttemptType().equals(Attempt.AttemptType.NOTARGET)
                    && clay.getPreviousClay() != null ? clay.getPreviousClay().getClayResult(): clay.getClayResult();

        } else {

            // Placeholder bars are never marked as double-clay. When clayType is null, hasReps
            // keeps the constructor's value.
            seriesBarsData = new SeriesBarsData(platformNumber, false, index, seriesHasRepetitions);
            if (clayType != null) {
                seriesBarsData.direction = clayType.getType();
                seriesBarsData.machineName = clayType.getMachineName();
                seriesBarsData.clayType = clayType.getClayType();
                seriesBarsData.hasReps = false;
            }
        }

        return seriesBarsData;

    }

    /**
     * Stops at the first pull with repetitions; an empty map gives false.
     */
    public boolean hasRepetitions() {
        for (Pull pull : pulls.values()) {
            if (pull.hasRepetitions()) {
                return true;
            }
        }
        return false;
    }

    public int getRepetitionsCount() {
        int repetitionCount = 0;
        for (Pull pull : pulls.values()) {
            // Sums the per-pull counts across all pulls.
            repetitionCount += pull.getRepetitionCount();
        }
        return repetitionCount;
    }

    public int getFrequentRepetitionsCount() {
        return frequentRepetitionsCount;
    }

    public void setFrequentRepetitionsCount(int frequentRepetitionsCount) {
        this.frequentRepetitionsCount = frequentRepetitionsCount;
    }

    void incClayCounter(){
        ++this.clayCount;
    }

    public int getClayCount() {
        return clayCount;
    }

    public boolean hasNoTargets() {
        for (Pull pull : pulls.values()) {
            if (pull.hasNoTargets()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite the name, collects every VALID attempt of every pull, not just the last one. The
     * order follows the map's iteration.
     */
    public List<Attempt> getLastValidAttempt() {
        List<Attempt> filteredAttemptList = new ArrayList<>();
        for (Pull pull : pulls.values()) {
            for (Attempt attempt : pull.getAttemptsMap().values()) {
                if (attempt.getAttemptType() == Attempt.AttemptType.VALID)
                    filteredAttemptList.add(attempt);
            }
        }
        return filteredAttemptList;
    }

    public int getPositiveShotsNumber() {
        int countHits = 0;
        for (Attempt attempt : getLastValidAttempt()) {
            for (Clay clay : attempt.getClaysMap().values()) {
                // Counts a clay as a hit on either a first-shot or a second-shot positive result,
                // looking only at VALID attempts.
                if (clay.getClayResult() == ShotResultType.POSITIVE_FIRST_SHOT
                        || clay.getClayResult() == ShotResultType.POSITIVE_SECOND_SHOT)
                    countHits++;
            }
        }
        return countHits;
    }

    /**
     * Returns the first clay with a matching id in map iteration order, or null when no clay has
     * that id.
     */
    public Clay getClaysFromId(int clayId){
        for (Pull pull : pulls.values()) {
            for(Attempt a : pull.getAttemptsMap().values()){
                for(Clay clay: a.getClaysMap().values()){
                    if(clay.getId() == clayId)
                        return clay;
                }
            }
        }
        return null;
    }

    /**
     * Replaces only the first match, under the same map key, so the clay keeps its position in the
     * attempt; nothing happens when the id is absent.
     */
    public void replaceClay(int clayId, Clay replaceClay){
        for (Pull pull : pulls.values()) {
            for(Attempt a : pull.getAttemptsMap().values()){
                Clay clayToReplace = null;
                Integer clayMapIndex = null;
                for(Map.Entry<Integer,Clay> entry: a.getClaysMap().entrySet()){
                    if(entry.getValue().getId() == clayId){
                        clayToReplace = entry.getValue();
                        clayMapIndex = entry.getKey();
                        break;
                    }
                }
                if(clayToReplace != null)
                {
                    a.getClaysMap().remove(clayMapIndex);
                    a.getClaysMap().put(clayMapIndex,replaceClay);
                    return;
                }
            }
        }
    }

    /**
     * Counts clays from every attempt type, not only valid ones, unlike getPositiveShotsNumber.
     */
    public int getClayNumber(){
        int count = 0;
        for (Pull pull : pulls.values()) {
            for(Attempt a : pull.getAttemptsMap().values()){
                count += a.getClaysMap().size();
            }
        }
        return count;
    }

}
