/*
 * Holds one shooting series: its pulls keyed by pull number, each with attempts and their clays,
 * plus the settings that pick a mode description. initBarsData merges that mode description with
 * the recorded pulls into a list of bar entries, one per single pull and two per double pull,
 * padded to 25 bars except for custom Compak series. The mode description comes either from an
 * explicit setter, which rebuilds the bars at once, or from RuntimeStorageManager through
 * getModeId, which falls back to a per-specialty mode code. Counting and lookup helpers walk the
 * same pull, attempt and clay maps.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Series {
    /**
     * Built only by initBarsData, so it stays null until that runs; each call replaces it with a
     * new list.
     */
    protected List<SeriesBarsData> barsData;
    private String scheme;
    private Long field;
    private CompetitionType competition;
    private SerieCategoryType category;
    private SpecialtyType specialty;
    private CompakSpecialtyCode compakSpecialtyCode;
    private Integer shooterIndex;
    private ShootingSerieMeteo weather;
    private int frequentRepetitionsCount = 0;
    /**
     * Raised only through incClayCounter, separately from getClayNumber, which counts the clays
     * stored in the pulls.
     */
    private int clayCount = 0;
    private Long sessionId;
    private Calendar createdAt;
    private Integer modeId;

    public void setModeId(Integer modeId) {
        this.modeId = modeId;
    }

    public void setShooterIndex(Integer shooterIndex) {
        // A null index is stored as 1, so shooter numbering starts at 1 when it is set through
        // this method.
        if (shooterIndex == null)
            this.shooterIndex = 1;
        else
            this.shooterIndex = shooterIndex;
    }

    public void setCompakSpecialtyCode(CompakSpecialtyCode compakSpecialtyCode) {
        this.compakSpecialtyCode = compakSpecialtyCode;
    }

    public CompakSpecialtyCode getCompakSpecialtyCode() {

        // The Compak code only applies to Compak series; for any other specialty, including null,
        // this returns null even if a code was set.
        if (specialty != SpecialtyType.COMPAK)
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
     * Keyed by pull number; initBarsData looks up keys 1 to the size of the mode description, so a
     * pull stored under any other key does not appear in the bars.
     */
    private Map<Integer, Pull> pulls = new HashMap<>();

    public Pull getPull(int pullNumber) {
        return pulls.get(pullNumber);
    }

    public void addPull(int pullNumber, Pull pull) {
        pulls.put(pullNumber, pull);
    }


    public Map<Integer, Pull> getPulls() {
        return pulls;
    }

    public void setPulls(Map<Integer, Pull> pulls) {
        // Only swaps the map reference; the bars are not rebuilt until initBarsData runs again.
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

    public Integer getModeId() {
        // An explicit mode id wins; otherwise a null specialty is treated as trap, and TRAP,
        // UNIVERSAL_TRAP and SKEET map to fixed mode codes resolved through RuntimeStorageManager.
        // Any other specialty, such as COMPAK, yields null.
        if (modeId != null)
            return modeId;

        if (specialty == null)
            return RuntimeStorageManager.getInstance().getModeIdFromCode("TR_shooter_1");

        switch (specialty) {
            case TRAP:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("TR_shooter_1");
            case UNIVERSAL_TRAP:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("UT_shooter_1");
            case SKEET:
                return RuntimeStorageManager.getInstance().getModeIdFromCode("SK_code_1");
        }
        return null;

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


    SpecialtyModeDescriptionModel specialtyModeDescription = null;

    public void setSpecialtyModeDescription(SpecialtyModeDescriptionModel specialtyModeDescription) {
        this.specialtyModeDescription = specialtyModeDescription;
        // Bars are rebuilt immediately, so specialty, Compak code, shooter index and pulls should
        // already be set, or initBarsData must be called again afterwards.
        initBarsData();
    }

    public SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        if (specialtyModeDescription != null)
            return specialtyModeDescription;

        // Without an explicit description, looks one up by getModeId; the result may be null when
        // storage holds no entry for that id, which isReadyToBeRendered checks.
        return RuntimeStorageManager.getInstance().getModesForModeId().get(getModeId());
    }


    public boolean isCompakCustom() {
        SpecialtyType specialty = getSpecialty();
        CompakSpecialtyCode compakSpecialtyCode = getCompakSpecialtyCode();

        return specialty == SpecialtyType.COMPAK && compakSpecialtyCode == CompakSpecialtyCode.CUSTOM;
    }

    public boolean isReadyToBeRendered() {
        // Only custom Compak series need a description before rendering; every other series
        // reports ready.
        return !isCompakCustom() || getSpecialtyModeDescription() != null;
    }


    /**
     * Walks mode description positions in order, pairing each shifted position with pull i, so
     * single pulls give one bar and double pulls two consecutive bar numbers. Recorded clays are
     * first corrected against the expected clay type. With no mode description at all, the list
     * ends up empty.
     */
    public void initBarsData() {

        List<SeriesBarsData> barsData = new ArrayList<>();

        //Restituisco sempre tutta la lista di barre (fino a 25), ad eccezione del caso di serie compak custom

        boolean hasRepetitions = hasRepetitions();

        SpecialtyModeDescriptionModel specialtyModeDescriptionModel = getSpecialtyModeDescription();

        if (specialtyModeDescriptionModel != null) {

            Map<Integer, ModeDescriptionModel> map = specialtyModeDescriptionModel.getModeDescription();

            //Compak: each shooter starts from a different position of the mode description
            int offset = 0;
            if (specialty == SpecialtyType.COMPAK && compakSpecialtyCode != null) {
                if (compakSpecialtyCode == CompakSpecialtyCode.STANDARD || compakSpecialtyCode == CompakSpecialtyCode.CUSTOM) {
                    // Each shooter starts a fifth of the description further on; with 25 positions
                    // and shooterIndex 3, offset = (3 - 1) * (25 / 5) = 10, so bar 1 shows
                    // position 11.
                    offset = ((shooterIndex != null ? shooterIndex : 1) - 1) * (map.size() / 5);
                }
            }
            Map<Integer, Pull> pulls = getPulls();
            int barNumber = 1;
            for (int i = 1; i <= map.size(); i++, barNumber++) {

                // Wraps around 1-based keys: with size 25 and offset 10, i = 16 gives ((26 - 1) %
                // 25) + 1 = 1.
                ModeDescriptionModel modeDescription = map.get((((i + offset) - 1) % map.size()) + 1);
                // Pulls are matched by loop index, not by the shifted position, so recorded pull i
                // always lands on the i-th step.
                Pull pull = pulls.get(i);

                if (modeDescription != null) {

                    // A pull with no last attempt is drawn from the description alone, the same as
                    // a missing pull.
                    if (pull != null && pull.getLastAttempt() != null) {
                        Attempt lastAttempt = pull.getLastAttempt();
                        Clay clay = lastAttempt.getClaysMap().get(1);
                        ClayType clayType = modeDescription.getClays().get(0);

                        if (clay != null && clayType != null)
                            clay.correct(clayType);

                        SeriesBarsData barsData1 = createBarData(modeDescription.getPlatformNumber(), barNumber, hasRepetitions, clay, clayType);
                        barsData.add(barsData1);

                        // A double pull takes clay 2 and the second expected type and advances
                        // barNumber an extra step, so every later bar shifts by one.
                        if (modeDescription.getPullType().isDouble()) {
                            barNumber++;
                            clay = lastAttempt.getClaysMap().get(2);
                            clayType = modeDescription.getClays().get(1);
                            if (clay != null && clayType != null)
                                clay.correct(clayType);

                            barsData1 = createBarData(modeDescription.getPlatformNumber(), barNumber, hasRepetitions, clay, clayType);
                            barsData.add(barsData1);
                        }
                    } else {
                        ClayType clay = modeDescription.getClays().get(0);
                        SeriesBarsData barsData1 = createBarData(modeDescription.getPlatformNumber(), barNumber, hasRepetitions, null, clay);
                        barsData.add(barsData1);

                        if (modeDescription.getPullType().isDouble()) {
                            clay = modeDescription.getClays().get(1);
                            barNumber++;

                            barsData1 = createBarData(modeDescription.getPlatformNumber(), barNumber, hasRepetitions, null, clay);
                            barsData.add(barsData1);
                        }
                    }
                }
            }


            // Pads with placeholder bars whose platform equals the bar number; barNumber is one
            // past the last bar here, so 20 bars leave it at 21 and add bars 21 to 25. Custom
            // Compak series are not padded.
            if (!isCompakCustom())
                for (int i = barNumber; i <= 25; i++) {
                    SeriesBarsData barsData1 = createBarData(i, i, hasRepetitions, null, null);
                    barsData.add(barsData1);
                }
        }

        this.barsData = barsData;
    }


    /**
     * With a recorded clay, copies platform, direction, machine and type from it and tallies its
     * repetitions; with only an expected type, copies that type's data; with neither, only number
     * and platform are set.
     */
    protected SeriesBarsData createBarData(int platformNumber, int barNumber, boolean hasRepetitions, Clay clay, ClayType clayType) {

        SeriesBarsData barsData = new SeriesBarsData(platformNumber, barNumber, hasRepetitions);
        boolean hasRepsDefault = false;

        if (clay != null) {
            barsData = new SeriesBarsData(platformNumber, clay.belongsToDoubleClayAttempt(), barNumber, hasRepetitions);

            barsData.platform = clay.getAttempt().getPlatform();
            barsData.direction = clay.getDirection();
            barsData.machineName = clay.getMachineName();
            barsData.clayType = clay.getClayType();

            int firstReps = 0;
            int secondReps = 0;
            int lostReps = 0;

            // Repetitions are tallied by result, skipping no-target attempts; any other result
            // value is left uncounted.
            for (Clay c : clay.getClayRepetitionsAndNTs().values()) {

                if (c.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET) {
                    continue;
                }

                switch (c.getClayResult()) {
                    case POSITIVE_FIRST_SHOT:
                        firstReps++;
                        break;
                    case POSITIVE_SECOND_SHOT:
                        secondReps++;
                        break;
                    case NEGATIVE:
                        lostReps++;
                        break;
                }
            }
            barsData.firstReps = firstReps;
            barsData.secondReps = secondReps;
            barsData.lostReps = lostReps;
            // Marks the bar whenever its pull had repetitions or no-targets; hasRepsDefault is
            // false, so it adds nothing.
            barsData.hasReps = clay.getAttempt().getPull().hasRepetitions() || clay.getAttempt().getPull().hasNoTargets() || hasRepsDefault;
            // For a no-target attempt with a previous clay, the bar shows that previous clay's
            // result instead.
            barsData.result = clay.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET && clay.getPreviousClay() != null ? clay.getPreviousClay().getClayResult() : clay.getClayResult();

        } else {

            barsData = new SeriesBarsData(platformNumber, false, barNumber, hasRepetitions);

            if (clayType != null) {
                barsData.direction = clayType.getType();
                barsData.machineName = clayType.getMachineName();
                barsData.clayType = clayType.getClayType();
                barsData.hasReps = false;
            }

        }

        return barsData;
    }


    public boolean hasRepetitions() {
        // True as soon as any pull reports repetitions; an empty pull map gives false.
        for (Pull pull : pulls.values()) {
            if (pull.hasRepetitions())
                return true;
        }
        return false;
    }

    public int getRepetitionsCount() {
        // Sums repetition counts over all pulls, so an empty map gives 0.
        int count = 0;
        for (Pull pull : pulls.values()) {

             count += pull.getRepetitionCount();

        }
        return count;
    }

    public int getFrequentRepetitionsCount() {
        return frequentRepetitionsCount;
    }

    public void setFrequentRepetitionsCount(int frequentRepetitionsCount) {
        this.frequentRepetitionsCount = frequentRepetitionsCount;
    }

    void incClayCounter() {
        clayCount++;
    }

    public int getClayCount() {
        return clayCount;
    }

    public boolean hasNoTargets() {
        for (Pull pull : pulls.values()) {
            if (pull.hasNoTargets())
                return true;
        }
        return false;
    }

    public List<Attempt> getLastValidAttempt() {
        // Collects every VALID attempt from every pull, in HashMap iteration order, not one
        // attempt per pull.
        List<Attempt> list = new ArrayList<>();

        for (Pull pull : pulls.values()) {
            for (Attempt attempt : pull.getAttemptsMap().values()) {
                if (attempt.getAttemptType() == Attempt.AttemptType.VALID) {
                    list.add(attempt);
                }
            }
        }

        return list;
    }

    public int getPositiveShotsNumber() {
        // Counts clays hit with either the first or the second shot across all valid attempts.
        int counter = 0;
        for (Attempt attempt : getLastValidAttempt()) {
            for (Clay clay : attempt.getClaysMap().values()) {
                if (clay.getClayResult() == ShotResultType.POSITIVE_FIRST_SHOT || clay.getClayResult() == ShotResultType.POSITIVE_SECOND_SHOT) {
                    counter++;
                }
            }
        }
        return counter;
    }

    public Clay getClaysFromId(int claysId) {
        // Linear search through every pull, attempt and clay; returns the first id match, or null.
        for (Pull pull : pulls.values()) {
            for (Attempt attempt : pull.getAttemptsMap().values()) {
                for (Clay clay : attempt.getClaysMap().values()) {
                    if (clay.getId() == claysId)
                        return clay;
                }
            }
        }
        return null;
    }

    public void replaceClay(int claysId, Clay newClays) {
        // Puts newClays under the key of the first clay with that id and stops; if no clay
        // matches, nothing changes.
        for (Pull pull : pulls.values()) {
            for (Attempt attempt : pull.getAttemptsMap().values()) {

                Integer i = null;
                for (Map.Entry<Integer, Clay> entry : attempt.getClaysMap().entrySet()) {
                    if (entry.getValue().getId() == claysId) {
                        i = entry.getKey();
                        break;
                    }
                }


                if (i != null) {
                    attempt.getClaysMap().remove(i);
                    attempt.getClaysMap().put(i, newClays);
                    return;
                }

            }
        }
    }

    /**
     * Return the number of clay in the serie.
     */
    public int getClayNumber() {
        // Counts stored clays for every attempt, so repeated attempts of the same pull all add to
        // the total.
        int count = 0;
        for (Pull pull : pulls.values()) {
            for (Attempt attempt : pull.getAttemptsMap().values()) {
                count += attempt.getClaysMap().size();
            }
        }
        return count;
    }
}
