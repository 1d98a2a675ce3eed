/*
 * Holds one day's shooting statistics and turns the day string into UTC time values. The day must
 * be in "yyyy-MM-dd" form, because getUTCTimeMillis parses it with that pattern and getUTCTimeDay
 * builds on that result. Most getters turn a null field into zero, so callers can do arithmetic on
 * them without null checks. The exception is getAvgPlates, which returns the stored value
 * unchanged.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DailyStatsModel {
    /**
     * Expected as "yyyy-MM-dd". Any other form makes getUTCTimeMillis return null.
     */
    String day;
    Float sessionHitAvg;
    Float avgPlates;
    Integer dailyFirstHit;
    Integer dailySecondHit;
    Integer dailyMissed;
    Integer dailyPlates;
    Float firstHitPercentage;
    Float secondHitPercentage;
    Float missedPercentage;

    /**
     * Parameter order differs from field order: dailyPlates comes before dailyFirstHit here.
     * Callers passing arguments by position must follow this order, not the field list.
     */
    public DailyStatsModel(String day, Float sessionHitAvg, Float avgPlates, Integer dailyPlates, Integer dailyFirstHit, Integer dailySecondHit, Integer dailyMissed, Float firstHitPercentage, Float secondHitPercentage, Float missedPercentage) {
        this.day = day;
        this.sessionHitAvg = sessionHitAvg;
        this.avgPlates = avgPlates;
        this.dailyPlates = dailyPlates;
        this.dailyFirstHit = dailyFirstHit;
        this.dailySecondHit = dailySecondHit;
        this.dailyMissed = dailyMissed;
        this.firstHitPercentage = firstHitPercentage;
        this.secondHitPercentage = secondHitPercentage;
        this.missedPercentage = missedPercentage;
    }

    public String getDay() {
        return day;
    }

    /**
     * The pattern is parsed in UTC, so the result does not depend on the device time zone. A
     * ParseException is printed and the method returns null instead of throwing.
     */
    public Long getUTCTimeMillis(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // noon UTC of the given day
            return sdf.parse(day).getTime()+43200000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Divides by 86400000 ms, giving whole days since the epoch. The result is the midnight-based
     * day index N, because N*86400000 + 43200000 floors back to N. If the day cannot be parsed,
     * unboxing the null result throws NullPointerException.
     */
    public long getUTCTimeDay(){
        return getUTCTimeMillis()/(24*60*60*1000L);
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSessionHitAvg(Float sessionHitAvg) {
        this.sessionHitAvg = sessionHitAvg;
    }

    public void setAvgPlates(Float avgPlates) {
        this.avgPlates = avgPlates;
    }

    public void setDailyFirstHit(Integer dailyFirstHit) {
        this.dailyFirstHit = dailyFirstHit;
    }

    public void setDailySecondHit(Integer dailySecondHit) {
        this.dailySecondHit = dailySecondHit;
    }

    public void setDailyMissed(Integer dailyMissed) {
        this.dailyMissed = dailyMissed;
    }

    public void setDailyPlates(Integer dailyPlates) {
        this.dailyPlates = dailyPlates;
    }

    public void setFirstHitPercentage(Float firstHitPercentage) {
        this.firstHitPercentage = firstHitPercentage;
    }

    public void setSecondHitPercentage(Float secondHitPercentage) {
        this.secondHitPercentage = secondHitPercentage;
    }

    public void setMissedPercentage(Float missedPercentage) {
        this.missedPercentage = missedPercentage;
    }

    public Float getSessionHitAvg() {
        return this.sessionHitAvg == null ? 0F : this.sessionHitAvg;
    }

    /**
     * Unlike the other getters, this one can return null when the field is unset.
     */
    public Float getAvgPlates() {
        return this.avgPlates;
    }

    public Integer getDailyFirstHit() {
        return this.dailyFirstHit == null ? 0 : this.dailyFirstHit;
    }

    public Integer getDailySecondHit() {
        return this.dailySecondHit == null ? 0 : this.dailySecondHit;
    }

    public Integer getDailyMissed() {
        return this.dailyMissed == null ? 0 : this.dailyMissed;
    }

    /**
     * An unset value reads as 0, so a record with no plates reports zero, not null.
     */
    public Integer getDailyPlates() {
        return dailyPlates == null ? 0 : dailyPlates;
    }

    public Float getFirstHitPercentage() {
        return this.firstHitPercentage == null ? 0F : this.firstHitPercentage;
    }

    public Float getSecondHitPercentage() {
        return this.secondHitPercentage == null ? 0F : this.secondHitPercentage;
    }

    public Float getMissedPercentage() {
        return this.missedPercentage == null ? 0F : this.missedPercentage;
    }
}
