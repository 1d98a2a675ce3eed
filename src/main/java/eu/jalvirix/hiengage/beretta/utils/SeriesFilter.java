/*
 * Keeps the user's series filter choices (specialty, competition, repetition, time window and a
 * custom piattelli count) in memory, backed by one private SharedPreferences file. The
 * constructor, update() and reset() all load every field from that file, so calling update() or
 * reset() discards changes made through the setters. The setters touch only memory, and save()
 * writes every field back. setDefaultStartDate and the static clearFilter write to the file
 * directly, and neither refreshes the fields already loaded in an instance.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.RepetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;

import java.util.Calendar;

public class SeriesFilter {

    private static final String PREFS_NAME = "PREFS_NAME_FILTER";

    private static final String PREF_DISCIPLINE = "PREF_DISCIPLINE";

    private static final String PREF_ACTIVITY_MODE = "PREF_ACTIVITY_MODE";

    private static final String PREF_END_DATE = " PREF_END_DATE";

    private static final String PREF_START_DATE = "PREF_START_DATE";

    private static final String PREF_NUM_PIATTELLI = "PREF_NUM_PIATTELLI";

    private static final String PREF_TIME = "PREF_TIME";

    private static final String PREF_REPETITION = "PREF_REPETITION";

    private static final String PREF_CUSTOM_PIATTELLI = "PREF_CUSTOM_PIATTELLI";

    /**
     * Fallback start date used when none is stored; it starts as the moment this instance is
     * created and is replaced by setDefaultStartDate.
     */
    private long DEFAULT_START_DATE_VALUE = Calendar.getInstance().getTimeInMillis();

    private SharedPreferences preferences;

    private SpecialtyType specialtyType;

    private CompetitionType competitionType;

    private RepetitionType repetitionType;

    private TimeType timeType;

    /**
     * Custom piattelli count, stored under its own key and kept apart from the count held inside
     * timeType.
     */
    private int numPiattelli;

    public SeriesFilter(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        specialtyType = getSpecialtyFromPref();
        competitionType = getCompetitionFromPref();
        repetitionType = getRepetitionFromPref();
        timeType = getTimeTypeFromPref();
        numPiattelli = getCustomPiattelliFromPref();
    }

    public void update() {
        specialtyType = getSpecialtyFromPref();
        competitionType = getCompetitionFromPref();
        repetitionType = getRepetitionFromPref();
        timeType = getTimeTypeFromPref();
        numPiattelli = getCustomPiattelliFromPref();
    }

    public TimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(TimeType timeType) {
        this.timeType = timeType;
    }

    public CompetitionType getCompetitionType() {
        return competitionType;
    }

    public void setCompetitionType(CompetitionType competitionType) {
        this.competitionType = competitionType;
    }

    public RepetitionType getRepetitionType() {
        return repetitionType;
    }

    public void setRepetitionType(RepetitionType repetitionType) {
        this.repetitionType = repetitionType;
    }

    public SpecialtyType getSpecialtyType() {
        return specialtyType;
    }

    public void setSpecialtyType(SpecialtyType specialtyType) {
        this.specialtyType = specialtyType;
    }

    public int getCustomNumPiattelli() {
        return this.numPiattelli;
    }

    public void setCustomNumPiattelli(int numPiattelli) {
        this.numPiattelli = numPiattelli;
    }

    /**
     * Stores the start date at once and also makes it the fallback, but the timeType already in
     * memory keeps its old start until update() or reset() reloads it.
     */
    public void setDefaultStartDate(long time) {
        DEFAULT_START_DATE_VALUE = time;
        preferences.edit().putLong(PREF_START_DATE, time).apply();
    }

    private SpecialtyType getSpecialtyFromPref() {
        // The stored int is used as an index into values(), so a missing key yields DEFAULT and a
        // value outside the array's range throws ArrayIndexOutOfBoundsException; the two readers
        // below work the same way.
        int disciplinaOrdinal = preferences.getInt(PREF_DISCIPLINE, SpecialtyType.DEFAULT.ordinal());
        return SpecialtyType.values()[disciplinaOrdinal];
    }

    private CompetitionType getCompetitionFromPref() {
        int competitionTypeOrdinal = preferences.getInt(PREF_ACTIVITY_MODE, CompetitionType.DEFAULT.ordinal());
        return CompetitionType.values()[competitionTypeOrdinal];
    }

    private RepetitionType getRepetitionFromPref() {
        int repetitionTypeOrdinal = preferences.getInt(PREF_REPETITION, RepetitionType.DEFAULT.ordinal());
        return RepetitionType.values()[repetitionTypeOrdinal];
    }

    private TimeType getTimeTypeFromPref(){
        // Builds a fresh TimeType on every call, so a reload never hands back the instance from an
        // earlier load.
        TimeType timeType = new TimeType();
        timeType.setType(TimeType.Type.values()[preferences.getInt(PREF_TIME, TimeType.Type.DEFAULT.ordinal())]);
        // Without a stored value the piattelli count reads as 0.
        timeType.setNumPiattelli(preferences.getInt(PREF_NUM_PIATTELLI, 0));
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTimeInMillis(preferences.getLong(PREF_START_DATE, DEFAULT_START_DATE_VALUE));
        // With no stored end date the end is the current time at the moment of reading, while the
        // start falls back to DEFAULT_START_DATE_VALUE.
        end.setTimeInMillis(preferences.getLong(PREF_END_DATE, Calendar.getInstance().getTimeInMillis()));
        timeType.setStart(start);
        timeType.setEnd(end);

        return timeType;
    }

    private void setTimePref(TimeType timeType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_TIME, timeType.getType().getId());
        // Only the fields the chosen type uses are written: a NUM_PIATTELLI filter leaves any
        // stored dates as they were, and a TEMPORAL filter leaves any stored count, so switching
        // back later finds the old values.
        switch (timeType.getType()) {
            case NUM_PIATTELLI:
                editor.putInt(PREF_NUM_PIATTELLI, timeType.getNumPiattelli());
                break;
            case TEMPORAL:
                editor.putLong(PREF_START_DATE, timeType.getStart().getTimeInMillis());
                editor.putLong(PREF_END_DATE, timeType.getEnd().getTimeInMillis());
                break;
            default:
                break;

        }
        editor.apply();
    }

    private void setSpecialtyPref(SpecialtyType specialtyType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_DISCIPLINE, specialtyType.getId());
        editor.apply();
    }

    private void setCompetitionPref(CompetitionType competitionType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_ACTIVITY_MODE, competitionType.getId());
        editor.apply();
    }

    private void setRepetitionPref(RepetitionType repetitionType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_REPETITION, repetitionType.getId());
        editor.apply();
    }


    /**
     * Removes every key in the filter file, so later loads return defaults; instances already
     * built keep their in-memory values until update() or reset() runs.
     */
    public static void clearFilter(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    private int getCustomPiattelliFromPref() {
        // Defaults to 100 when no custom count has been saved.
        return preferences.getInt(PREF_CUSTOM_PIATTELLI, 100);
    }

    private void setCustomPiattelliPref(int number) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_CUSTOM_PIATTELLI, number);
        editor.apply();
    }

    public void reset() {
        specialtyType = getSpecialtyFromPref();
        competitionType = getCompetitionFromPref();
        repetitionType = getRepetitionFromPref();
        timeType = getTimeTypeFromPref();
        numPiattelli = getCustomPiattelliFromPref();
    }

    /**
     * Each setter below opens its own editor, so the five values go out as five separate apply()
     * calls rather than one combined edit.
     */
    public void save() {
        setCompetitionPref(competitionType);
        setRepetitionPref(repetitionType);
        setSpecialtyPref(specialtyType);
        setTimePref(timeType);
        setCustomPiattelliPref(numPiattelli);
    }
}
