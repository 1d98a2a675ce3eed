/*
 * Holds the activity filter (discipline, competition mode, repetition, time window and a custom
 * count) in memory and persists it in a private SharedPreferences file. The constructor, update
 * and reset all load every field from preferences. Setters change only the in-memory copy, and
 * nothing is written until save pushes each field back through its own editor. Enum choices are
 * stored as ints and read back by indexing the enum's values() array. setDefaultStartDate writes
 * straight to storage, and the static clearFilter wipes the whole file.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.content.SharedPreferences;

import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.RepetitionType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TimeType;

import java.util.Calendar;

public class ActivityFilter {
    private TimeType timeType;
    private CompetitionType competitionType;
    private RepetitionType repetitionType;
    private SpecialtyType specialtyType;
    /**
     * Custom count kept under its own key with a default of 100; it is separate from the count
     * inside timeType, which is stored under PREF_NUM_PIATTELLI.
     */
    private int numPiattelli;

    private SharedPreferences preferences;
    private static final String PREFS_NAME = "PREFS_NAME_FILTER";
    private static final String PREF_TIME = "PREF_TIME";
    private static final String PREF_NUM_PIATTELLI = "PREF_NUM_PIATTELLI";
    private static final String PREF_START_DATE = "PREF_START_DATE";
    private static final String PREF_END_DATE = " PREF_END_DATE";
    private static final String PREF_ACTIVITY_MODE = "PREF_ACTIVITY_MODE";
    private static final String PREF_REPETITION = "PREF_REPETITION";
    private static final String PREF_DISCIPLINE = "PREF_DISCIPLINE";
    private static final String PREF_CUSTOM_PIATTELLI = "PREF_CUSTOM_PIATTELLI";

    /**
     * Fallback start date for the time filter when none is stored, captured when the instance is
     * created. Field initializers run before the constructor body, so this is set before the
     * constructor reads the time filter.
     */
    private long DEFAULT_START_DATE_VALUE = Calendar.getInstance().getTimeInMillis();

    public ActivityFilter(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.specialtyType = getSpecialtyFromPref();
        this.competitionType = getCompetitionFromPref();
        this.repetitionType = getRepetitionFromPref();
        this.timeType = getTimeTypeFromPref();
        this.numPiattelli = getCustomPiattelliFromPref();
    }

    /**
     * Re-reads every field from storage and drops any setter changes not yet saved; reset does
     * exactly the same.
     */
    public void update(){
        this.specialtyType = getSpecialtyFromPref();
        this.competitionType = getCompetitionFromPref();
        this.repetitionType = getRepetitionFromPref();
        this.timeType = getTimeTypeFromPref();
        this.numPiattelli = getCustomPiattelliFromPref();
    }


    public TimeType getTimeType() {
        return timeType;
    }

    /**
     * Setters change only the in-memory filter; call save to persist.
     */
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
        return numPiattelli;
    }

    public void setCustomNumPiattelli(int numPiattelli) {
        this.numPiattelli = numPiattelli;
    }

    /**
     * Updates both the fallback and the stored start date at once. The already loaded timeType
     * keeps its old start until update or reset re-reads it.
     */
    public void setDefaultStartDate(long date){
        DEFAULT_START_DATE_VALUE = date;
        preferences.edit().putLong(PREF_START_DATE, date).apply();
    }

    private SpecialtyType getSpecialtyFromPref() {
        // The stored int indexes values(), so it must lie between 0 and the enum's size minus one;
        // with no key stored, DEFAULT is chosen.
        int ordinalTime = preferences.getInt(PREF_DISCIPLINE, SpecialtyType.DEFAULT.ordinal());
        return SpecialtyType.values()[ordinalTime];
    }


    private CompetitionType getCompetitionFromPref() {
        int ordinalTime = preferences.getInt(PREF_ACTIVITY_MODE, CompetitionType.DEFAULT.ordinal());
        return CompetitionType.values()[ordinalTime];
    }

    private RepetitionType getRepetitionFromPref() {
        int ordinalTime = preferences.getInt(PREF_REPETITION, RepetitionType.DEFAULT.ordinal());
        return RepetitionType.values()[ordinalTime];
    }

    private TimeType getTimeTypeFromPref() {
        // Loads every time field whatever the type: the count defaults to 0, the start to
        // DEFAULT_START_DATE_VALUE and the end to the current time at the moment of reading.
        TimeType timeType = new TimeType();
        int ordinalTime = preferences.getInt(PREF_TIME, TimeType.Type.DEFAULT.ordinal());
        timeType.setType(TimeType.Type.values()[ordinalTime]);
        timeType.setNumPiattelli(preferences.getInt(PREF_NUM_PIATTELLI, 0));
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.setTimeInMillis(preferences.getLong(PREF_START_DATE, DEFAULT_START_DATE_VALUE));
        end.setTimeInMillis(preferences.getLong(PREF_END_DATE, Calendar.getInstance().getTimeInMillis()));
        timeType.setStart(start);
        timeType.setEnd(end);
        return timeType;
    }

    /**
     * Writes the type, then only the fields that type uses. Saving a NUM_PIATTELLI filter leaves
     * any stored start and end dates as they were, and DEFAULT writes no extra keys.
     */
    private void setTimePref(TimeType timeType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_TIME, timeType.getType().getId());
        switch (timeType.getType()) {
            case DEFAULT:
                break;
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
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new values.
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
     * Removes every key in the filter file. Live ActivityFilter instances keep their fields until
     * update or reset, which then load the defaults.
     */
    public static void clearFilter(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }

    private int getCustomPiattelliFromPref(){
        return preferences.getInt(PREF_CUSTOM_PIATTELLI, 100);
    }

    private void setCustomPiattelliPref(int numPiattelli) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_CUSTOM_PIATTELLI, numPiattelli);
        editor.apply();
    }

    public void reset(){
        this.specialtyType = getSpecialtyFromPref();
        this.competitionType = getCompetitionFromPref();
        this.repetitionType = getRepetitionFromPref();
        this.timeType = getTimeTypeFromPref();
        this.numPiattelli = getCustomPiattelliFromPref();
    }

    /**
     * Writes each field through a separate editor and apply. Every field must be non-null, since
     * each write dereferences it, and a TEMPORAL timeType needs both start and end set.
     */
    public void save() {
        setCompetitionPref(this.competitionType);
        setRepetitionPref(this.repetitionType);
        setSpecialtyPref(this.specialtyType);
        setTimePref(this.timeType);
        setCustomPiattelliPref(this.numPiattelli);
    }
}
